/*
 * Full-screen dialog fragment that shows the splash layout over the activity until it is
 * dismissed. It consumes the back key and swallows an IllegalStateException from show. It
 * dismisses only while attached to a live activity, allowing state loss.
 */
package com.dx.swzg;

import android.app.Dialog;
import android.app.DialogFragment;
import android.app.FragmentManager;
import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import com.pangu.swzg.R;

//继承DialogFragment，实现自定义显示界面
public class SplashDialogFragment extends DialogFragment {

    //在该方法中对窗口大小位置进行设置
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        //将dialog的背景颜色设置为无色透明
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(0));
        //设置窗口的大小,(这里的窗口代表的就是dialog所在的界面大小)
       getDialog().getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        // Inflated without attaching to the container; the dialog places the view itself.
        return inflater.inflate(R.layout.pop, container, false);
    }

    //在该方法中设置dialog的退出事件
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        //禁止后退键关闭对话框
         getDialog().setOnKeyListener(new Dialog.OnKeyListener() {
             @Override
             public boolean onKey(DialogInterface dialogInterface, int keyCode, KeyEvent keyEvent) {
                 // True only for back, so back presses, both down and up, are consumed, and other
                 // keys go on to the dialog's default handling.
                 return keyCode == KeyEvent.KEYCODE_BACK;
             }
         });
    }


    @Override
    public void onStart() {
        super.onStart();
        Dialog dialog = getDialog();
        if (dialog != null) {
            // The full-screen size is applied again here, once the dialog has started, in addition
            // to the call in onCreateView.
            dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        }
    }

    @Override
    public void show(FragmentManager manager, String tag) {
        // If the show fails, the fragment is never added, so getActivity() stays null and a later
        // dismissDialog does nothing.
        try {
            super.show(manager, tag);
        } catch (IllegalStateException e) {
            // the dialog cannot always be shown; the failure is ignored
        }
    }

    public void dismissDialog() {
        // Allowing state loss lets a delayed hide run even after the activity has saved its state,
        // when a plain dismiss would throw.
        if (getActivity() != null && !getActivity().isFinishing()) {
            super.dismissAllowingStateLoss();
        }
    }

}
