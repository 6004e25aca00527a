/*
 * Sends phone-binding and SMS-code requests as POSTs through HttpRequestClient and reports the
 * outcome to the attached BindPhoneContract view. Each method builds a params object, posts it to
 * a fixed path and passes an anonymous ResultHandler, which calls the view through mView.get()
 * when a response arrives.
 */
package com.norvano.ui.presenter;

import android.content.Context;

import com.norvano.common.base.BasePresenter;
import com.norvano.common.network.request.HttpRequestClient;
import com.norvano.common.network.result.BaseBean;
import com.norvano.model.protocol.params.PhoneParams;
import com.norvano.model.protocol.params.SmsParams;
import com.norvano.ui.contract.BindPhoneContract;

public class BindPhonePresenter extends BasePresenter<BindPhoneContract.View> implements BindPhoneContract.Presenter<BindPhoneContract.View> {

    @Override
    public void bindPhone(Context context, String phone, String code) {
        // The response type is Object.class, so no payload is read; reaching onSuccess is the only
        // signal, and it is passed on as bindPhoneSuccess.
        HttpRequestClient.sendPostRequest("/Api/member/bind_phone",
                new PhoneParams(phone, code), Object.class, new HttpRequestClient.ResultHandler<Object>(context) {
                    @Override
                    public void onSuccess(Object resultObj) {
                        mView.get().bindPhoneSuccess();
                    }
                });
    }
    @Override
    public void getCode(Context context, String phone) {
        // Passes 2 as the second SmsParams argument, and onResponse forwards the server message to
        // showMsg.
        HttpRequestClient.sendPostRequest("/Api/Common/RequestSMS", new SmsParams(phone, 2),
                Object.class, new HttpRequestClient.ResultHandler<Object>(context) {

                    @Override
                    public void onSuccess(Object resultObj) {
                        mView.get().getCodeSuccess();
                    }

                    @Override
                    public void onResponse(BaseBean baseBean) {
                        mView.get().showMsg(baseBean.getMsg());
                    }
                });
    }
}
