/*
 * Checks the login and request paths that product login depends on: a wrong password, a name
 * without a domain, the base URL, the content type of a POST, and a request made with a bad token.
 * Logins go through LoginModel with an Outcome callback, awaited by idling the main looper. The
 * POST test starts its own local JDK HttpServer to capture the request header. The last test hands
 * the refused code to ErroCodeProcess and inspects the activity it starts.
 */
package com.alvedex.android.libs.http;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.alvedex.android.libs.http.bean.User;
import com.alvedex.android.libs.http.file.FileService;
import com.alvedex.android.libs.http.helper.UrlHelper;
import com.alvedex.android.libs.http.model.LoginModel;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;

import org.apache.http.Header;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The error paths product login rests on, against the running stand-in. */
@RunWith(RobolectricTestRunner.class)
public class LoginErrorTest {
    final Context app = RuntimeEnvironment.getApplication();

    /**
     * Starts a login and waits, by idling the main looper, until it ends, then returns the filled
     * outcome.
     */
    private Outcome<User> login(String name, String password) throws Exception {
        Outcome<User> o = new Outcome<User>();
        LoginModel.getInstance(app).login(name, password, null, o);
        return o.await();
    }

    @Test
    public void wrongPasswordIsRefusedAndTheRightOneStillWorks() throws Exception {
        // A wrong password must give 1003 with the server's message. A name without the domain
        // part must give -7. The right credentials must still succeed afterwards.
        Outcome<User> wrong = login("lisi@oa.test", "654321");
        assertEquals(1003, wrong.errCode);
        assertEquals("用户名或密码错误", wrong.errMsg);
        assertEquals(-7, login("lisi", "123456").errCode);
        assertTrue(login("lisi@oa.test", "123456").success);
        // Pins the base URL to https, so credentials travel over TLS.
        assertEquals("the password goes to the domain's server over TLS", "https://ioa.oa.test", UrlHelper.BASE_URL);
    }

    @Test
    public void postSendsItsParamsUnderTheFormType() throws Exception {
        // A one-element array lets the handler, which runs on the server's thread, hand back the
        // header. It stays null until a request arrives, and the wait below polls for that.
        final String[] type = new String[1];
        // Port 0 lets the OS pick a free port, which is read back through getAddress when building
        // the URL.
        HttpServer server = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
        server.createContext("/", new HttpHandler() {
            public void handle(HttpExchange ex) throws IOException {
                type[0] = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
                // A length of -1 sends status 200 with no body.
                ex.sendResponseHeaders(200, -1);
                ex.close();
            }
        });
        server.start();
        RequestParams params = new RequestParams();
        params.put("modelId", "m1");
        AlvedexHttpClient.getInstance(app).post("http://localhost:" + server.getAddress().getPort() + "/", params,
                new TextHttpResponseHandler() {
                    public void onSuccess(int status, Header[] headers, String body) {
                    }

                    public void onFailure(int status, Header[] headers, String body, Throwable error) {
                    }
                });
        // The response callbacks are empty because only the request header matters; the loop idles
        // the main looper until the handler has recorded it.
        Outcome.until(new Outcome.Condition() {
            public boolean met() {
                return type[0] != null;
            }
        });
        server.stop(0);
        // startsWith allows a charset suffix after the form type; the actual header is the failure
        // message.
        assertTrue(type[0], type[0].startsWith("application/x-www-form-urlencoded"));
    }

    @Test
    public void serverErrorCodesLeadToTheLoginOrMainScreen() throws Exception {
        assertTrue(login("lisi@oa.test", "123456").success);
        // Replaces the session token with an invalid one after a good login, so the next request
        // is refused with 1001.
        AlvedexHttpClient.getInstance(app).setToken("not-a-token");
        Outcome<Long> refused = new Outcome<Long>();
        FileService.getInstance(app).getFileLimitSize("u-lisi", "IM", refused);
        assertEquals(1001, refused.await().errCode);

        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // process returns true for a handled code. Here it starts the login screen with the logout
        // action and the code as an extra.
        assertTrue(ErroCodeProcess.process(activity, refused.errCode, refused.errMsg));
        Intent toLogin = shadowOf(activity).getNextStartedActivity();
        assertEquals("com.brivazo.tt.ui.activity.LoginActivity", toLogin.getComponent().getClassName());
        assertEquals(ErroCodeProcess.ACTION_OA_LOGOUT, toLogin.getAction());
        assertEquals(1001, toLogin.getIntExtra(ErroCodeProcess.KEY_ERR_CODE, 0));
    }
}
