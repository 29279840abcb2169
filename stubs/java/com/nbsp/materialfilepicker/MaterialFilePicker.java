// Stand-in for Material File Picker (com.nbsp.materialfilepicker): a builder whose start() opens the
// given picker activity with the settings as extras, for a result with the request code.
package com.nbsp.materialfilepicker;

import android.app.Activity;
import android.content.Intent;

import com.nbsp.materialfilepicker.ui.FilePickerActivity;

import java.util.regex.Pattern;

public class MaterialFilePicker {

    private Activity mActivity;
    private Class<? extends FilePickerActivity> mCustomActivity;
    private int mRequestCode;
    private CharSequence mTitle;
    private Pattern mFilter;
    private String mRootPath;
    private String mPath;

    public MaterialFilePicker withActivity(Activity activity) {
        mActivity = activity;
        return this;
    }

    public MaterialFilePicker withCustomActivity(Class<? extends FilePickerActivity> customActivity) {
        mCustomActivity = customActivity;
        return this;
    }

    public MaterialFilePicker withRequestCode(int requestCode) {
        mRequestCode = requestCode;
        return this;
    }

    public MaterialFilePicker withTitle(CharSequence title) {
        mTitle = title;
        return this;
    }

    public MaterialFilePicker withFilter(Pattern filter) {
        mFilter = filter;
        return this;
    }

    public MaterialFilePicker withRootPath(String rootPath) {
        mRootPath = rootPath;
        return this;
    }

    public MaterialFilePicker withPath(String path) {
        mPath = path;
        return this;
    }

    public void start() {
        Intent intent = new Intent(mActivity, mCustomActivity)
                .putExtra(FilePickerActivity.ARG_TITLE, mTitle)
                .putExtra(FilePickerActivity.ARG_FILTER, mFilter)
                .putExtra(FilePickerActivity.ARG_ROOT_PATH, mRootPath)
                .putExtra(FilePickerActivity.ARG_PATH, mPath);
        mActivity.startActivityForResult(intent, mRequestCode);
    }
}
