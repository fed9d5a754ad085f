package com.dortevel.master.common;

import android.app.Fragment;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * Base of every screen: the screen row's fields, its components and its root view. The three
 * hooks are empty here; subclasses call super first.
 */
public class AppSettings extends Fragment {

    public String title;
    public int screenId;
    public int parentId;
    public int screenType;
    public int childCount;
    public String tag;
    public int dirtyFlag;
    public String timeStamp;
    public int flag;
    public int hasData;
    public String screenProperties;
    public boolean pagination;
    public boolean localScreen;
    public int calledByScreenId = -1;
    public int calledByComponentId = -1;
    public boolean calledByComponent;
    public List<ComponentData> componentList = new ArrayList<>();
    public View mView;

    public void initializeScreen() {
    }

    public void updateView() {
    }

    public void setBackground() {
    }
}
