/*
 * Keeps the set of checked cloud files keyed by their id, along with the current folder name,
 * check mode and check state, and tells registered listeners when these change. setCheck and
 * toggle report the new count after each item. setCheckMode and setCheckState notify only on a
 * real change, while setFolder always notifies. Each listener kind has its own list, created on
 * its first add, so a manager with no listeners skips every notification. The manager never
 * derives the check state from the selection; callers set it.
 */
package com.alvedex.android.clouddisk.manager;

import android.support.annotation.NonNull;

import com.alvedex.android.clouddisk.constant.CheckMode;
import com.alvedex.android.clouddisk.interfaces.ICloud;
import com.alvedex.android.libs.constant.CheckState;
import com.alvedex.android.libs.util.Logger;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 全选管理器
 * 
 */
public class CheckManager implements Serializable {

	/**
	 * Static, so it is not part of the serialized state.
	 */
	private static final Logger logger = Logger.getLogger(CheckManager.class);

	private String mCurFolderName = "";
	private int folderIndex = 0;

	private CheckMode mCheckMode = CheckMode.MODE_NONE;
	private CheckState mCheckState = CheckState.STATE_NO_CHECK_MODE;

	/**
	 * These lists accept duplicates, so a listener added twice is called twice per event and needs
	 * two removals.
	 */
	private ArrayList<OnFolderChangeListener> mOnFolderChangeListeners;
	private ArrayList<OnCheckModeChangeListener> mOnCheckModeChangeListeners;
	private ArrayList<OnCheckStateChangeListener> mOnCheckStateChangeListeners;
	private ArrayList<OnCheckedCountChangeListener> mOnCheckedCountChangeListeners;

	// 以云文件id为键
	private Map<String, ICloud> mCheckedMap = new HashMap<String, ICloud>();

	/*
	 * 设置选中状态
	 */
	public void setCheck(ICloud checkable, boolean checked) {
		// Entries are keyed by id, so checking two objects with the same id keeps only the later
		// one and the count stays at 1.
		if (checked) {
			mCheckedMap.put(checkable.getId(), checkable);
		} else {
			mCheckedMap.remove(checkable.getId());
		}

		// Sent on every call even when nothing changed, e.g. checking an already checked item
		// reports the same size again.
		notifyCheckedCountChange(mCheckedMap.size());
	}

	public void setCheck(Collection<? extends ICloud> checkables, boolean checked) {
		// Each item fires its own count notification, so checking 5 unchecked items calls count
		// listeners 5 times, with 1 through 5.
		for (ICloud checkable : checkables) {
			setCheck(checkable, checked);
		}
	}

	/*
	 * 切换选中/未选中
	 */
	public void toggle(ICloud checkable) {
		setCheck(checkable, !isChecked(checkable));
	}

	/*
	 * 是否已选中
	 */
	public boolean isChecked(ICloud checkable) {
		// Matches by id only, not by object.
		return mCheckedMap.containsKey(checkable.getId());
	}

	/*
	 * 是否全选
	 */
	public boolean isAllChecked(Collection<? extends ICloud> checkables) {
		// Unlike isChecked, this compares the stored objects with the given ones through equals,
		// so it depends on ICloud equality rather than getId. An empty collection always yields
		// true.
		return mCheckedMap.values().containsAll(checkables);
	}

	/*
	 * 取消所有选定的项
	 */
	public void cancleCheck() {
		logger.d("mCheckedMap.size() = " + mCheckedMap.size());
		// Only mode listeners hear about this, and only when the mode was not already MODE_NONE;
		// count listeners get no call from the clear.
		mCheckedMap.clear();
		setCheckMode(CheckMode.MODE_NONE);
	}

	/*
	 * 清除选中信息，不退出检查模式
	 */
	public void clearCheck() {
		// The mode stays as it is and no listener is called; getCheckCount reads 0 afterwards.
		mCheckedMap.clear();
	}

	/*
	 * 所有选中的项
	 */
	public List<ICloud> getCheckedItems() {
		// A new list, so callers may change it without touching the selection; its order follows
		// HashMap iteration and is not stable.
		return new ArrayList<ICloud>(mCheckedMap.values());
	}

	/**
	 * 当文件夹层次改变监听器
	 */
	public interface OnFolderChangeListener extends Serializable {
		/**
		 * 当文件夹层次改变时
		 */
		void onFolderChange(String folderName, int index);
	}

	public void addOnFolderChangeListener(OnFolderChangeListener listener) {
		if (mOnFolderChangeListeners == null) {
			mOnFolderChangeListeners = new ArrayList<>();
		}
		mOnFolderChangeListeners.add(listener);
	}

	public void removeOnFolderChangeListener(OnFolderChangeListener listener) {
		if (mOnFolderChangeListeners != null) {
			mOnFolderChangeListeners.remove(listener);
		}
	}

	public void setFolder(String folderName, int index) {
		mCurFolderName = folderName;
		folderIndex = index;
		// Fires even when the name and index are unchanged.
		notifyFolderChange(folderName, index);
	}

	public String getFolderName() {
		return mCurFolderName;
	}

	private void notifyFolderChange(String folderName, int index) {
		if (mOnFolderChangeListeners != null) {
			// Iterates the live list, so a callback must not add or remove listeners of the same
			// kind.
			for (OnFolderChangeListener onFolderChangeListener : mOnFolderChangeListeners) {
				onFolderChangeListener.onFolderChange(folderName, index);
			}
		}
	}

	/**
	 * 检查模式改变的监听器
	 */
	public interface OnCheckModeChangeListener extends Serializable {
		/**
		 * 当检查模式改变时
		 */
		void onCheckModeChange(CheckMode checkMode);
	}

	public void addOnCheckModeChangeListener(OnCheckModeChangeListener listener) {
		if (mOnCheckModeChangeListeners == null) {
			mOnCheckModeChangeListeners = new ArrayList<>();
		}
		mOnCheckModeChangeListeners.add(listener);
	}

	public void removeOnCheckModeChangeListener(OnCheckModeChangeListener listener) {
		if (mOnCheckModeChangeListeners != null) {
			mOnCheckModeChangeListeners.remove(listener);
		}
	}

	public void setCheckMode(@NonNull CheckMode checkMode) {
		// An equal mode is ignored, so listeners see only real transitions.
		if (checkMode != mCheckMode) {
			mCheckMode = checkMode;
			notifyCheckModeChange(checkMode);
		}
	}

	public CheckMode getCheckMode() {
		return mCheckMode;
	}

	private void notifyCheckModeChange(CheckMode checkMode) {
		if (mOnCheckModeChangeListeners != null) {
			for (OnCheckModeChangeListener onCheckModeChangeListener : mOnCheckModeChangeListeners) {
				onCheckModeChangeListener.onCheckModeChange(checkMode);
			}
		}
	}

	/**
	 * 检查状态改变的监听器
	 */
	public interface OnCheckStateChangeListener extends Serializable {
		/**
		 * 当检查状态改变时
		 */
		void onCheckStateChange(CheckState checkState);
	}

	public void addOnCheckStateChangeListener(OnCheckStateChangeListener listener) {
		if (mOnCheckStateChangeListeners == null) {
			mOnCheckStateChangeListeners = new ArrayList<>();
		}
		mOnCheckStateChangeListeners.add(listener);
	}

	public void removeOnCheckStateChangeListener(OnCheckStateChangeListener listener) {
		if (mOnCheckStateChangeListeners != null) {
			mOnCheckStateChangeListeners.remove(listener);
		}
	}

	public void setCheckState(@NonNull CheckState checkState) {
		if (checkState != mCheckState) {
			mCheckState = checkState;
			notifyCheckStateChange(checkState);
		}
	}

	public CheckState getCheckState() {
		return mCheckState;
	}

	private void notifyCheckStateChange(CheckState checkState) {
		if (mOnCheckStateChangeListeners != null) {
			for (OnCheckStateChangeListener onCheckStateChangeListener : mOnCheckStateChangeListeners) {
				onCheckStateChangeListener.onCheckStateChange(checkState);
			}
		}
	}

	/**
	 * 勾选文件个数改变的监听器
	 */
	public interface OnCheckedCountChangeListener extends Serializable {
		/**
		 * 当勾选文件个数改变
		 */
		void onCheckedCountChange(int checkCount);
	}

	public void addOnCheckedCountChangeListener(OnCheckedCountChangeListener listener) {
		if (mOnCheckedCountChangeListeners == null) {
			mOnCheckedCountChangeListeners = new ArrayList<>();
		}
		mOnCheckedCountChangeListeners.add(listener);
	}

	public void removeOnCheckedCountChangeListener(OnCheckedCountChangeListener listener) {
		if (mOnCheckedCountChangeListeners != null) {
			mOnCheckedCountChangeListeners.remove(listener);
		}
	}

	public int getCheckCount() {
		return mCheckedMap.size();
	}

	private void notifyCheckedCountChange(int checkCount) {
		if (mOnCheckedCountChangeListeners != null) {
			for (OnCheckedCountChangeListener onCheckedCountChangeListener : mOnCheckedCountChangeListeners) {
				onCheckedCountChangeListener.onCheckedCountChange(checkCount);
			}
		}
	}
	
}
