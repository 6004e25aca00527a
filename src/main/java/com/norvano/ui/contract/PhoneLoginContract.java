package com.norvano.ui.contract;

import android.content.Context;

import com.norvano.model.protocol.bean.LoginMessage;

/**
 * Phone login screen: the callbacks PhoneLoginPresenter calls and the presenter's methods.
 */
public interface PhoneLoginContract {

    interface View {
        void getCodeSuccess();

        void showMsg(String msg);

        /**
         * Receives the account the login answered; showLoginFail is the failure path.
         */
        void loginSuccess(LoginMessage loginMessage);

        void showLoginFail();
    }

    interface Presenter<V> {
        void login(Context context, String phone, String code);

        /**
         * Asks for the SMS code that login then sends with the phone number.
         */
        void getCode(Context context, String phone);
    }
}
