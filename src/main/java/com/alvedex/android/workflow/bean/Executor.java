/*
 * A person who can be picked as a step executor. It carries user data from the server plus the
 * local selection, search and pinyin state that IExecutor requires. The static list passes a query
 * result from the to-do detail screen to the executor picker: one side calls setExecutors before
 * opening the picker, and the picker reads getExecutorList.
 */
package com.alvedex.android.workflow.bean;

import com.alvedex.android.workflow.interfaces.IExecutor;
import com.utils.entity.SearchElement;
import com.utils.pinyin.PinYin;

import java.util.ArrayList;
import java.util.List;

/**
 * 执行人（queryUsersByOrg、queryHabitExecutors、NextStep.executors）
 */
public class Executor implements IExecutor {

    /**
     * 待办详情界面查询到的执行人列表，交给执行人选择界面使用
     */
    private static ArrayList<Executor> sExecutorList;

    public static void setExecutors(ArrayList<Executor> executorList) {
        sExecutorList = executorList;
    }

    public static ArrayList<Executor> getExecutorList() {
        return sExecutorList;
    }

    private String userId;
    private String username;
    private String fullName;
    private String headPortrait;
    private List<String> orgPaths;
    private List<Position> positions;
    private int score;

    /**
     * Selection state in the picker only, not server data. toggle flips it through setChecked.
     */
    private boolean localChecked;
    /**
     * Created per instance when the object is constructed, so the helper getters return a non-null
     * object unless a field is replaced.
     */
    private PinYin.PinYinElement pinYinElement = new PinYin.PinYinElement();
    private SearchElement searchElement = new SearchElement();

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    @Override
    public String getFullName() {
        return fullName;
    }

    public void setFullName(String fullName) {
        this.fullName = fullName;
    }

    @Override
    public String getHeadPortrait() {
        return headPortrait;
    }

    public void setHeadPortrait(String headPortrait) {
        this.headPortrait = headPortrait;
    }

    public List<String> getOrgPaths() {
        return orgPaths;
    }

    public void setOrgPaths(List<String> orgPaths) {
        this.orgPaths = orgPaths;
    }

    @Override
    public List<Position> getPositions() {
        return positions;
    }

    public void setPositions(List<Position> positions) {
        this.positions = positions;
    }

    public int getScore() {
        return score;
    }

    public void setScore(int score) {
        this.score = score;
    }

    @Override
    public void setChecked(boolean checked) {
        this.localChecked = checked;
    }

    @Override
    public boolean isChecked() {
        return localChecked;
    }

    @Override
    public void toggle() {
        setChecked(!localChecked);
    }

    /**
     * Returns fullName, the same value as getFullName.
     */
    @Override
    public String getOrigName() {
        return fullName;
    }

    @Override
    public SearchElement getSearchElement() {
        return searchElement;
    }

    @Override
    public PinYin.PinYinElement getPinYinElement() {
        return pinYinElement;
    }

    /**
     * Leaves out headPortrait, positions and the local checked, search and pinyin state.
     */
    @Override
    public String toString() {
        return "Executor{userId='" + userId + "', username='" + username + "', fullName='" + fullName
                + "', orgPaths=" + orgPaths + ", score=" + score + "}";
    }
}
