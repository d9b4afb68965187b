/*
 * Base for file models that keeps a per-instance key/value map of extra values, stored with putVar
 * and read back with getVar under any key.
 */
package com.alvedex.android.libs.file.filetransfer;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * 实现FileModel类的公共方法
 *
 */
public abstract class AbsFileModel implements FileModel,Serializable {

    private Map<String, Object> varMap = new HashMap<String, Object>();
    public static final String FILE_ID = "fileId";

    public void putVar(String key, Object value) {
        this.varMap.put(key, value);
    }

    public <E> E getVar(String key) {
        // The cast is unchecked: the type E the caller picks is not verified here.
        return (E) this.varMap.get(key);
    }
}
