/*
 * Shows the service agreement page: the fragment asks a web service for the page address, checks
 * that it is an http or https URL and loads it in a WebView. onViewCreated looks up the views,
 * then starts the request only when the network is available, then binds the back button. The
 * progress bar shows while the request runs. It is hidden on success, when the address is rejected
 * or cannot be read, and when the request fails.
 */
package com.db.surfing_car_friend.fragment;

import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.com.wideroad.BaseHttp;
import cn.com.wideroad.http.AjaxCallBack;

import com.db.surfing_car_friend.R;
import com.db.surfing_car_friend.common.NetWorkHelper;
import com.db.surfing_car_friend.common.Utils;

public class ProtocolFragment extends Fragment implements View.OnClickListener{
    
    private TextView topTv;
    private ImageButton topIb;
    private WebView webView;
    private ProgressBar progressBar;
    

    public static ProtocolFragment getInstance() {
        ProtocolFragment fragment = new ProtocolFragment();
        return fragment;
    } 

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_protocol, container, false);
    }
    
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        findViews();
        initViews();
        initListeners();
    }
    
    private void initViews() {

        topTv.setText("服务协议");
       
        if (!NetWorkHelper.isNetWorkAvailble(getActivity())) {
            Utils.showToastMsg(getActivity(), "请检查您的网络连接");
        }else{
            getProtocol();
        }
        
    }
    
    private void findViews() {
        topTv = (TextView) getView().findViewById(R.id.top_tv);
        topIb = (ImageButton) getView().findViewById(R.id.top_ib);
        webView = (WebView) getView().findViewById(R.id.webView);
        progressBar = (ProgressBar) getView().findViewById(R.id.protocol_progressBar);
    }
    
    private  void initListeners() {
        topIb.setOnClickListener(this);
    }
    
    /**
     * The progress bar is shown on every call, because this fragment loads only once per view.
     */
    private void getProtocol() {
        progressBar.setVisibility(View.VISIBLE);
        
        String url = "http://api.example/CarInterface/InterfaceByCar.asmx/GetFuwu";
        BaseHttp http = new BaseHttp();
        http.get(url,new AjaxCallBack<Object>() {
                    public void onSuccess(Object t) {
                        super.onSuccess(t);
                        try {
                            String json = Utils.getJson(t.toString());
                            // An address that is not http or https becomes an exception, so it
                            // takes the same error path as a failed parse: the bar is hidden and a
                            // toast shows.
                            if (!isWebUrl(json)) {
                                throw new IllegalArgumentException("Unsupported URL scheme");
                            }
                            webView.loadUrl(json);
                            // Links clicked in the page open inside this WebView, since
                            // shouldOverrideUrlLoading loads them itself and returns true.
                            webView.setWebViewClient(new WebViewClient(){
                                @Override
                                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                                    view.loadUrl(url);
                                    return true;
                                }
                            });
                            progressBar.setVisibility(View.INVISIBLE);
                        } catch (Exception e) {
                            e.printStackTrace();
                            progressBar.setVisibility(View.INVISIBLE);
                            Utils.showToastMsg(getActivity(), "网络异常，请稍后重试");
                        }
                    }
                    @Override
                    public void onFailure(Throwable t, int errorNo, String strMsg) {
                        super.onFailure(t, errorNo, strMsg);
                        progressBar.setVisibility(View.INVISIBLE);
                        Utils.showToastMsg(getActivity(), "网络异常，请稍后重试");
                    }
                });
    }

    private static boolean isWebUrl(String url) {
        if (url == null) {
            return false;
        }
        String scheme = Uri.parse(url.trim()).getScheme();
        return "http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme);
    }

    @Override
    public void onClick(View v) {
        // The back button pops the top entry of the fragment back stack.
        switch (v.getId()) {
        case R.id.top_ib:
            getFragmentManager().popBackStack();
            break;

        default:
            break;
        }
    }
}
