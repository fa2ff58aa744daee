/*
 * Shows a list of phone book entries fetched from a web service, in one of four modes taken from
 * the creation arguments: a 4S dealer list for a car name, a text search, a hot keyword lookup, or
 * a paged list by type. getInstance stores the mode in fields and arguments, onCreate restores it,
 * and onViewCreated binds the views and starts the first request. Each request callback passes the
 * JSON to initData or Shop4SData, which build TypeBean rows and hand them to the adapter. The
 * fields page, flag and isFirst are shared by the requests and the pull callbacks: page picks the
 * server page, flag decides whether the adapter is cleared first, and isFirst limits the progress
 * bar to the first load.
 */
package com.db.surfing_car_friend.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.com.wideroad.BaseHttp;
import cn.com.wideroad.http.AjaxCallBack;
import cn.com.wideroad.http.AjaxParams;

import com.db.surfing_car_friend.R;
import com.db.surfing_car_friend.adapter.SpecialIntroAdapter;
import com.db.surfing_car_friend.bean.TypeBean;
import com.db.surfing_car_friend.common.NetWorkHelper;
import com.db.surfing_car_friend.common.Utils;
import com.db.surfing_car_friend.pulltorefresh.RYListView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serves as its own click listener for the back button and as the list's refresh and load-more
 * listener.
 */
public class PhoneListFragment extends Fragment implements View.OnClickListener, RYListView.IRYListViewListener {
    private TextView topTv;
    private ImageButton topIb;
    private ProgressBar progressBar;

    private RYListView listView;
    /**
     * flag true makes the next parsed result clear the adapter and turn on load-more, while false
     * leaves the current rows in place; isFirst stays true until the first response or failure
     * hides the progress bar.
     */
    private boolean flag = true,isFirst = true;
    private SpecialIntroAdapter adapter;
    /**
     * Page index sent as "i" by getData1: it starts at 0, onRefresh resets it and onLoadMore
     * increments it.
     */
    private int page = 0;
    private String type;
    private boolean isSearch ;
    /**
     * Picks getData4S in initViews, ahead of every other mode.
     */
    private boolean is4S = false;
    /**
     * "hot" or "hot1" selects the keyword lookup and its array name in initData; "gettype" makes
     * getData1 send p=gettype.
     */
    private String address;



    /**
     * The fields are also kept in the arguments, so a fragment that the system recreates reads
     * them back in onCreate. A 4S list also needs a "carName" argument added by the caller,
     * because getData4S reads it from getArguments().
     */
    public static PhoneListFragment getInstance(String type,boolean isSearch,String address) {


        PhoneListFragment fragment = new PhoneListFragment();
        fragment.type = type;
        fragment.isSearch = isSearch;
        fragment.address = address;
        Bundle b = new Bundle();
        b.putString("type", type);
        b.putBoolean("isSearch", isSearch);
        b.putString("address", address);
        fragment.setArguments(b);

        if(type == "4S"){
            fragment.is4S = true;
        }

        return fragment;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // address is still null when the system recreated the fragment through the no-argument
        // constructor, so the values come back from the Bundle that getInstance saved.
        if (address == null) {
            // Interned, because type and address are compared with == below.
            type = getArguments().getString("type").intern();
            isSearch = getArguments().getBoolean("isSearch");
            address = getArguments().getString("address").intern();
            is4S = type == "4S";
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_phone_list, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // findViews must run first, because initViews and initListeners use the views it looks up,
        // and getView only returns the layout after onCreateView has returned.
        findViews();
        initViews();
        initListeners();
    }

    private void initViews() {

        topTv.setText(type);

        // The adapter gets a quarter of the screen width in pixels, e.g. 270 on a screen 1080
        // pixels wide.
        DisplayMetrics dm= new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
        int width=dm.widthPixels;

        listView.setPullRefreshEnable(true);
        // Load-more stays off until a non-search result arrives while flag is true.
        listView.setPullLoadEnable(false);
        listView.setRYListViewListener(this);
        listView.setRefreshTime(Utils.getCurrentTime());
        listView.setVerticalScrollBarEnabled(true);

        // The adapter starts empty; rows arrive only through setListData after a response.
        List<TypeBean> list = new ArrayList<TypeBean>();
        adapter = new SpecialIntroAdapter(getActivity(), list,width/4,address);
        listView.setAdapter(adapter);



        // Without network only a toast shows, no request starts and the list stays empty.
        if (!NetWorkHelper.isNetWorkAvailble(getActivity())) {
            Utils.showToastMsg(getActivity(),getString(R.string.please_check_network));
        }else{
            // 4S takes precedence over search, and search over the hot keyword lookup; any other
            // case loads the paged list.
            if(is4S){
                getData4S();
            }else if (isSearch) {
                getData2();
            }else if(address =="hot"||address=="hot1") {

                getDataHot();

            }else {
                getData1();
            }

        }


    }
    /**
     * Looks up entries with type sent as the keyword; the progress bar appears only while isFirst
     * is true.
     */
    private void getDataHot() {
        if (isFirst) {
            progressBar.setVisibility(View.VISIBLE);
        }
        String url = "http://api.example/CarInterface/InterfaceByCar.asmx/GetTelBookByKeyWord";
        BaseHttp http = new BaseHttp();
        AjaxParams params = new AjaxParams();
        params.put("keyword", type);
        http.post(url, params,new AjaxCallBack<Object>() {
                    public void onSuccess(Object t) {
                        super.onSuccess(t);
                        // A response that arrives after the fragment left its activity is dropped,
                        // since getString and getActivity need an attached fragment.
                        if (!isAdded()) {
                            return;
                        }
                        String json;
                        try {
                            json = Utils.getJson(t.toString());
                            Log.e(PhoneListFragment.class.getSimpleName(),"获取热门信息"+json);

                            initData(json);
                            Log.e(PhoneListFragment.class.getSimpleName()+"-获取热门信息","成功获取");
                        } catch (Exception e) {
                            e.printStackTrace();
                            // Hides the progress bar only once; later failures only show the
                            // toast.
                            if (isFirst) {
                                progressBar.setVisibility(View.INVISIBLE);
                                isFirst = false;
                            }
                            Utils.showToastMsg(getActivity(), getString(R.string.network_erro));
                        }

                    }
                    @Override
                    public void onFailure(Throwable t, int errorNo, String strMsg) {
                        super.onFailure(t, errorNo, strMsg);
                        if (!isAdded()) {
                            return;
                        }
                        if (isFirst) {
                            progressBar.setVisibility(View.INVISIBLE);
                            isFirst = false;
                        }
                        Utils.showToastMsg(getActivity(), getString(R.string.network_erro));

                    }
                });
    }


    /**
     * Loads the 4S dealers for the car name in the arguments and shows that name in the title in
     * place of type. The request always asks for i=0, so no paging applies.
     */
    private void getData4S() {

        carName = getArguments().getString("carName");
        topTv.setText(carName);
            Log.e(PhoneListFragment.class.getSimpleName(),"汽车名称"+carName);
        if (isFirst) {
            progressBar.setVisibility(View.VISIBLE);
        }
        String url = "http://api.example/CarInterface/InterfaceByCar.asmx/GetData4S";
        BaseHttp http = new BaseHttp();
        AjaxParams params = new AjaxParams();
        params.put("carname", carName);
        params.put("i",0+"");

        http.post(url, params,new AjaxCallBack<Object>() {
                    public void onSuccess(Object t) {
                        super.onSuccess(t);
                        if (!isAdded()) {
                            return;
                        }
                        String json;
                        try {
                            json = Utils.getJson(t.toString());
                            Log.e(PhoneListFragment.class.getSimpleName(),"获取4s店信息:"+json);

                            Shop4SData(json);
                        } catch (Exception e) {
                            e.printStackTrace();
                            if (isFirst) {
                                progressBar.setVisibility(View.INVISIBLE);
                                isFirst = false;
                            }
                            Utils.showToastMsg(getActivity(), getString(R.string.network_erro));
                        }

                    }
                    @Override
                    public void onFailure(Throwable t, int errorNo, String strMsg) {
                        super.onFailure(t, errorNo, strMsg);
                        if (!isAdded()) {
                            return;
                        }
                        if (isFirst) {
                            progressBar.setVisibility(View.INVISIBLE);
                            isFirst = false;
                        }
                        Utils.showToastMsg(getActivity(), getString(R.string.network_erro));

                    }
                });
    }

    /**
     * Loads one page of the list for type, with page sent as i. address must not be null here,
     * because equals is called on it.
     */
    private void getData1() {
        if (isFirst) {
            progressBar.setVisibility(View.VISIBLE);
        }
        String url = "http://api.example/CarInterface/InterfaceByCar.asmx/TelBook";
        BaseHttp http = new BaseHttp();
        AjaxParams params = new AjaxParams();
        params.put("types", type);
        params.put("i", page+"");
        // Only the "gettype" address sends p=gettype; every other address sends the text "null".
        if(address.equals("gettype")){
            params.put("p","gettype");
        }else {
            params.put("p","null");
        }
        params.put("e", "null");
        http.post(url, params,new AjaxCallBack<Object>() {
                    public void onSuccess(Object t) {
                        super.onSuccess(t);
                        if (!isAdded()) {
                            return;
                        }
                        String json;
                        try {
                            json = Utils.getJson(t.toString());
                            initData(json);
                        } catch (Exception e) {
                            e.printStackTrace();
                            if (isFirst) {
                                progressBar.setVisibility(View.INVISIBLE);
                                isFirst = false;
                            }
                            Utils.showToastMsg(getActivity(), getString(R.string.network_erro));
                        }

                    }
                    @Override
                    public void onFailure(Throwable t, int errorNo, String strMsg) {
                        super.onFailure(t, errorNo, strMsg);
                        if (!isAdded()) {
                            return;
                        }
                        if (isFirst) {
                            progressBar.setVisibility(View.INVISIBLE);
                            isFirst = false;
                        }
                        Utils.showToastMsg(getActivity(), getString(R.string.network_erro));

                    }

                });

    }

    /**
     * Parses a 4S response. A JSONException goes on to the request callback, which shows the
     * network error toast, and no row reaches the adapter.
     */
    public void Shop4SData(String json) {
        List<TypeBean> lists = new ArrayList<TypeBean>();
        try {
            JSONObject jsonObject = new JSONObject(json);
//            拿到字符串组
            JSONArray arrays = jsonObject.getJSONArray("js");
//            遍历
            for (int i = 0; i < arrays.length(); i++) {
                // Each key is read with getString, so a row missing any of them ends the whole
                // parse with a JSONException.
                JSONObject object = arrays.getJSONObject(i);
                TypeBean bean = new TypeBean();
                // 获取4S店
                bean.setName(object.getString("FUSERNAME2"));
                //  4S店地址
                bean.setAddress(object.getString("FTELADRESS"));
                // 经度
                bean.setGpsx(object.getString("GPSX"));
                // 维度
                bean.setGpsy(object.getString("GPSY"));
                bean.setTel(object.getString("FTELNO"));
                bean.setUrl(object.getString("FPICTURE"));
                bean.setRade(object.getString("FTRADE"));
                bean.setRn(object.getString("RN"));

                lists.add(bean);
            }
            if (isFirst) {
                progressBar.setVisibility(View.INVISIBLE);
                isFirst = false;
            }
            // Same rules as initData: a non-search load with flag true clears the adapter and
            // turns on load-more, and an empty later page or an empty search shows a toast.
            if (!isSearch) {
                if (flag) {
                    listView.setPullLoadEnable(true);
                    // 空置已有数据集合

                    adapter.clear();
                } else {
                    if (lists.size() == 0) {
                        Utils.showToastMsg(getActivity(), getString(R.string.no_more_data));
                    }
                }
            }else {
                if (lists.size() == 0) {
                    Utils.showToastMsg(getActivity(), getString(R.string.no_data));
                }
            }



        } catch (JSONException e) {
            throw new RuntimeException(e);
        }
        adapter.setListData(lists);
    }

    /**
     * Builds rows from the response array and hands them to the adapter; a missing array or key
     * throws JSONException to the calling callback, which shows the network error toast. Unlike
     * Shop4SData it also reads FDISCRIPT into the memo.
     */
    protected void initData(String json) throws JSONException {


        List<TypeBean> lists = new ArrayList<TypeBean>();
        JSONObject jsonObject = new JSONObject(json);
        String fjson = "js";
        // Keyword results come under a different array name: address "hot" reads
        // GetTelBookByKeyWord, while "gettype" reads js.
        if(address=="hot"||address=="hot1") {
            fjson = "GetTelBookByKeyWord";
        }
            JSONArray arrays = jsonObject.getJSONArray(fjson);
            for (int i = 0; i < arrays.length(); i++) {
                JSONObject object = arrays.getJSONObject(i);
                TypeBean bean = new TypeBean();
                bean.setName(object.getString("FUSERNAME2"));
                bean.setTel(object.getString("FTELNO"));
                bean.setGpsx(object.getString("GPSX"));
                bean.setGpsy(object.getString("GPSY"));
                bean.setAddress(object.getString("FTELADRESS"));
                bean.setMemo(object.getString("FDISCRIPT"));
                bean.setUrl(object.getString("FPICTURE"));
                bean.setRade(object.getString("FTRADE"));
                bean.setRn(object.getString("RN"));
                lists.add(bean);
                Log.e(SpecialIntroAdapter.class.getSimpleName(), "成功解析 "+i+" 次");
            }
            if (isFirst) {
                progressBar.setVisibility(View.INVISIBLE);
                isFirst = false;
            }
            if (!isSearch) {
                // A refresh or first load clears the adapter, so the new rows replace the old; a
                // load-more keeps the old ones.
                if (flag) {
                    listView.setPullLoadEnable(true);
                    // 空置已有数据集合

                    adapter.clear();
                } else {
                    // An empty page after a load-more means the server has no more rows, and only
                    // then does this toast show.
                    if (lists.size() == 0) {
                        Utils.showToastMsg(getActivity(), getString(R.string.no_more_data));
                    }
                }
            }else {
                if (lists.size() == 0) {
                    Utils.showToastMsg(getActivity(), getString(R.string.no_data));
                }
            }


        Log.e(SpecialIntroAdapter.class.getSimpleName(), "数据大小 "+lists.size());
        // The rows reach the adapter even when the list is empty, after any clear above.
        adapter.setListData(lists);

    }

    /**
     * Stops both pull indicators and stamps the refresh time; the callers run it right after
     * starting a request, so it does not wait for the response.
     */
    private void onLoad() {
        listView.stopRefresh();
        listView.stopLoadMore();
        listView.setRefreshTime(Utils.getCurrentTime());
    }

    @Override
    public void onRefresh() {

        if (!isSearch) {

            // Back to page 0, and flag makes the next result replace the list instead of adding to
            // it. A hot list reloads through its keyword, as it was first loaded.
            page = 0;
            flag = true;
            if (address == "hot" || address == "hot1") {
                getDataHot();
            } else if (type != "4S") {
                getData1();
            }
        }
        onLoad();
    }

    @Override
    public void onLoadMore() {
        if (!isSearch) {
            // flag false keeps the current rows. An empty next page shows the "no more data"
            // toast. The keyword lookup of a hot list has no pages.
            page++;
            flag = false;
            // For a 4S list, page and flag still change although no request is made. After a first
            // load at page 0, the first pull-up asks getData1 for i=1.
            if (type != "4S" && address != "hot" && address != "hot1") {
                getData1();
            }
        }
        onLoad();
    }
    /**
     * Searches the phone book with type as the search text; the response is parsed by initData,
     * and an empty result shows the no-data toast.
     */
    private void getData2() {
        if (isFirst) {
            progressBar.setVisibility(View.VISIBLE);
        }
        String url = "http://api.example/CarInterface/InterfaceByCar.asmx/SelectTelBook";
        BaseHttp http = new BaseHttp();
        AjaxParams params = new AjaxParams();
        params.put("selectText", type);
        params.put("cs", "");
        params.put("p","null");
        params.put("e", "null");
        http.post(url, params,new AjaxCallBack<Object>() {
                    public void onSuccess(Object t) {
                        super.onSuccess(t);
                        if (!isAdded()) {
                            return;
                        }
                        // Whether getJson or initData fails, the toast shows the network error text.
                        String json = getString(R.string.network_erro);
                        try {
                            json = Utils.getJson(t.toString());
                            initData(json);
                        } catch (Exception e) {
                            e.printStackTrace();
                            if (isFirst) {
                                progressBar.setVisibility(View.INVISIBLE);
                                isFirst = false;
                            }
                            Utils.showToastMsg(getActivity(), getString(R.string.network_erro));
                        }

                    }
                    @Override
                    public void onFailure(Throwable t, int errorNo, String strMsg) {
                        super.onFailure(t, errorNo, strMsg);
                        if (!isAdded()) {
                            return;
                        }
                        if (isFirst) {
                            progressBar.setVisibility(View.INVISIBLE);
                            isFirst = false;
                        }
                        Utils.showToastMsg(getActivity(), getString(R.string.network_erro));

                    }

                });

    }

    /**
     * The ids come from the fragment_phone_list layout inflated in onCreateView.
     */
    private void findViews() {
        topTv = (TextView) getView().findViewById(R.id.top_tv);
        topIb = (ImageButton) getView().findViewById(R.id.top_ib);
        listView = (RYListView) getView().findViewById(R.id.phone_list_view);
        progressBar = (ProgressBar) getView().findViewById(R.id.phone_list_progressBar);

    }

    private  void initListeners() {
                topIb.setOnClickListener(this);
    }

    /**
     * The back button pops the top entry of the fragment back stack.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.top_ib:
                getFragmentManager().popBackStack();
                break;

            default:
                break;
        }
    }

    /**
     * Set by getData4S from the arguments and sent to the server as carname.
     */
    String carName;
}
