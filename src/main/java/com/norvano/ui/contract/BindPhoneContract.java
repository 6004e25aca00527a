package com.norvano.ui.contract;

import android.content.Context;

/**
 * Bind phone screen: the callbacks BindPhonePresenter calls and the presenter's methods.
 */
public interface BindPhoneContract {

    interface View {
        /**
         * Called once the phone is bound; showMsg carries other messages.
         */
        void bindPhoneSuccess();

        void getCodeSuccess();

        void showMsg(String msg);
    }

    interface Presenter<V> {
        void bindPhone(Context context, String phone, String code);

        /**
         * Asks for an SMS code for the number; getCodeSuccess reports it.
         */
        void getCode(Context context, String phone);
    }
}
