/*
 * Shows a modal confirmation dialog whose layout, view ids and theme are looked up by name through
 * AppConfig.resourceId. Callers create it with Builder, chain setters for the title, message,
 * button labels and a DialogClick listener, then call show. Values stored before the view exists
 * are copied into the TextViews in onViewCreated. Taps on the cancel and submit views go through
 * onClick to the listener and then dismiss the dialog. setSpannableContent prepares a message with
 * two clickable ranges that open web pages.
 */
package com.norvano.ui.dialog;

import android.app.DialogFragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.UnderlineSpan;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.norvano.constants.AppConfig;

public class KLCommonDialog extends DialogFragment implements View.OnClickListener {

    private TextView kl_tip_tv, kl_cancel_tv, kl_submit_tv, kl_title_tv;
    private String mTitle, mContent, mCancel, mSubmit;
    /**
     * Message built by setSpannableContent. onViewCreated applies it after mContent, so when it is
     * non-empty it replaces the plain message.
     */
    private CharSequence mSequenceText;
    /**
     * Read from the "type" argument in onCreate, where 1 makes the key listener swallow the back
     * key. Builder's Bundle has no "type" entry, so getInt yields 0 unless the arguments are
     * filled in elsewhere.
     */
    private int mType;
    public DialogClick mDialogClick, mIAffirmDialogClick;

    public interface DialogClick {
        void onCancelClick();

        void onOkClick();
    }


    /**
     * Attaching a Bundle, even an empty one, keeps getArguments in onCreate from returning null.
     */
    public static KLCommonDialog Builder() {
        Bundle args = new Bundle();
        KLCommonDialog fragment = new KLCommonDialog();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onClick(View view) {
        // Ids are looked up by name on each click. The listener runs before dismiss, and with no
        // listener set the dialog just closes.
        if (view.getId() == AppConfig.resourceId(getActivity(), "kl_cancel_tv", "id")) {
            if (mDialogClick != null) mDialogClick.onCancelClick();
            dismiss();
        } else if (view.getId() == AppConfig.resourceId(getActivity(), "kl_submit_tv", "id")) {
            if (mDialogClick != null) mDialogClick.onOkClick();
            dismiss();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The style must be set here in onCreate, before the dialog is built.
        setStyle(DialogFragment.STYLE_NORMAL, AppConfig.resourceId(getActivity(), "AppTheme_Dialog_FullScreen_Translucent", "style"));
        mType = getArguments().getInt("type");
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Returns true, consuming the key, only for the back key when mType is 1. Any other key or
        // type returns false and gets default handling.
        getDialog().setOnKeyListener(new DialogInterface.OnKeyListener() {//屏蔽返回键
            @Override
            public boolean onKey(DialogInterface dialogInterface, int i, KeyEvent keyEvent) {
                if (mType == 1 && i == KeyEvent.KEYCODE_BACK)
                    return true;
                else
                    return false; //默认返回 false
            }
        });


        return inflater.inflate(AppConfig.resourceId(getActivity(), "kl_common", "layout"), container, false);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Drops the listener reference so the callback is not kept after the fragment is
        // destroyed.
        mDialogClick = null;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Outside taps and the back key do not cancel the dialog, so only the two buttons close
        // it.
        setCancelable(false);
        kl_tip_tv = view.findViewById(AppConfig.resourceId(getActivity(), "kl_tip_tv", "id"));
        kl_cancel_tv = view.findViewById(AppConfig.resourceId(getActivity(), "kl_cancel_tv", "id"));
        kl_submit_tv = view.findViewById(AppConfig.resourceId(getActivity(), "kl_submit_tv", "id"));
        kl_title_tv = view.findViewById(AppConfig.resourceId(getActivity(), "kl_title_tv", "id"));
        kl_cancel_tv.setOnClickListener(this);
        kl_submit_tv.setOnClickListener(this);

        // Each stored value is applied only if non-empty; otherwise the layout's default text
        // stays.
        if (kl_tip_tv != null && !TextUtils.isEmpty(mContent))
            kl_tip_tv.setText(mContent);
        if (kl_title_tv != null && !TextUtils.isEmpty(mTitle))
            kl_title_tv.setText(mTitle);
        if (kl_tip_tv != null && !TextUtils.isEmpty(mSequenceText)) {
            kl_tip_tv.setText(mSequenceText);
            // LinkMovementMethod makes the ClickableSpans react to taps. The fully transparent
            // highlight color hides the tap highlight.
            kl_tip_tv.setMovementMethod(LinkMovementMethod.getInstance());
            kl_tip_tv.setHighlightColor(Color.parseColor("#00000000"));
        }
        if (kl_submit_tv != null && !TextUtils.isEmpty(mSubmit))
            kl_submit_tv.setText(mSubmit);
        if (kl_cancel_tv != null && !TextUtils.isEmpty(mCancel))
            kl_cancel_tv.setText(mCancel);
    }

    /**
     * Stores the text for onViewCreated and also updates the view at once if it already exists.
     */
    public KLCommonDialog setContent(String content) {
        mContent = content;
        if (kl_tip_tv != null) kl_tip_tv.setText(content);
        return this;
    }

    /**
     * Offsets are fixed at 7–13 and 14–20, end exclusive, so content needs at least 20 chars or
     * setSpan throws IndexOutOfBoundsException. For a 20-char string, the links cover indexes
     * 7..12 and 14..19. The result is only stored, so call this before the view is created.
     */
    public KLCommonDialog setSpannableContent(String content) {
        // 带点击事件的字符串
        // 用户协议 + 隐私政策

        SpannableStringBuilder formatSpan = new SpannableStringBuilder(content);
        ForegroundColorSpan foregroundSpan = new ForegroundColorSpan(Color.parseColor("#315693"));
        UnderlineSpan underlineSpan = new UnderlineSpan();

        //draw click to User agreement
        formatSpan.setSpan(new ClickableSpan() {//用户协议  7-13为第一个点击范围
            @Override
            public void onClick(@NonNull View widget) {
                Uri uri = Uri.parse("https://api.vendor.example/home/index/index/mxyh.html");
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                // Opens the page with an ACTION_VIEW intent through the hosting activity at tap
                // time.
                getActivity().startActivity(intent);
            }
        }, 7, 13, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        formatSpan.setSpan(underlineSpan, 7, 13, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);//下划线
        formatSpan.setSpan(foregroundSpan, 7, 13, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);//字色

        //draw click to Privacy policy
        formatSpan.setSpan(new ClickableSpan() {//隐私政策  14-20为第二个点击范围
            @Override
            public void onClick(@NonNull View widget) {
                Log.e("ZDHCghzCVZ", "2222222222222222");
                Uri uri = Uri.parse("https://api.vendor.example/home/index/index/mxys.html");
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                getActivity().startActivity(intent);
            }
        }, 14, 20, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        // New span objects are needed here because setting an already attached span again would
        // only move it from 7–13 to this range.
        formatSpan.setSpan(new UnderlineSpan(), 14, 20, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);//下划线
        formatSpan.setSpan(new ForegroundColorSpan(Color.parseColor("#315693")), 14, 20, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);//字色


        mSequenceText = formatSpan;

        return this;
    }

    public KLCommonDialog setTitle(String title) {
        mTitle = title;
        if (kl_title_tv != null) kl_title_tv.setText(title);
        return this;
    }

    @Override
    public void show(FragmentManager manager, String tag) {
        // commitAllowingStateLoss avoids an exception when showing after the state was saved, but
        // then the dialog may be missing after a restore.
        FragmentTransaction transaction = manager.beginTransaction();
        transaction.add(this, tag);
        transaction.commitAllowingStateLoss();
    }

    /**
     * Only stored and applied in onViewCreated, so a label set after the view exists does not
     * appear.
     */
    public KLCommonDialog setCancelText(String cancel) {
        mCancel = cancel;
        return this;
    }

    public KLCommonDialog setDialogClick(DialogClick dialogClick) {
        mDialogClick = dialogClick;
        return this;
    }

    public KLCommonDialog setIAffirmDialogClick(DialogClick dialogClick) {
        mIAffirmDialogClick = dialogClick;
        return this;
    }

    /**
     * Like setCancelText, this takes effect only if called before onViewCreated.
     */
    public KLCommonDialog setSubmitText(String submit) {
        mSubmit = submit;
        return this;
    }


}
