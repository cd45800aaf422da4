/*
 * Shows a paged, pull-to-refresh list of goods filtered by code, type and an optional title, all
 * read from the launching Intent; when no code is given, GloData's current code is used. showGoods
 * builds the query URL, adding token and uid when logged in and the URL-encoded title when it is
 * non-empty. It posts the request, parses goodsList into GoodList objects and, on the main thread,
 * appends them to loadList, which backs the adapter. onRefresh restarts at page 1 with a cleared
 * list, onLoadMore fetches the next page, and tapping a row opens the goods detail screen.
 */
package com.example.accountquwanma;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.example.accountquwanma.adapter.HomePagerAdapter;
import com.example.accountquwanma.entity.GloData;
import com.example.accountquwanma.entity.GoodList;
import com.example.accountquwanma.http.HttpUtil;
import com.example.accountquwanma.utils.TitleBarControl;
import com.example.accountquwanma.view.CustomProgressDialogs;
import com.example.accountquwanma.view.XListView;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class TypeActivity extends Activity implements View.OnClickListener,XListView.IXListViewListener{
    private XListView lv_type;
    private HomePagerAdapter adapter;
    private String type = "";
    /**
     * Holds only the most recently fetched page.
     */
    private List<GoodList> list = new ArrayList<GoodList>();
    /**
     * Accumulates every page shown so far; this is the list the adapter displays.
     */
    private List<GoodList> loadList = new ArrayList<GoodList>();
    private Handler mHandler = new Handler();
    /**
     * The page of the last request. It is decremented on a network error, so if page 3 fails it
     * drops back to 2 and the next load-more asks for page 3 again.
     */
    private int page = 1;
    private int count = 10;
    private String path = "";
    private String title;
    private String code;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
	super.onCreate(savedInstanceState);
	setContentView(R.layout.activity_type);
	Intent in = getIntent();
	String name = in.getStringExtra("name");
	code = in.getStringExtra("code");
	title = in.getStringExtra("title");
	// A non-empty title takes precedence over the name for the title bar text.
	if (title != null && !title.equals("")) {
	    TitleBarControl.init(this, title, "", true, true, false);
	}else {
	    TitleBarControl.init(this, name, "", true, true, false);
	}
	
	TitleBarControl.getBack().setOnClickListener(this);
	type = in.getStringExtra("type");
	lv_type = (XListView) findViewById(R.id.lv_type);
	lv_type.setPullLoadEnable(true);
	lv_type.setPullRefreshEnable(true);
	lv_type.setXListViewListener(this);
	adapter = new HomePagerAdapter(this);
	lv_type.setAdapter(adapter);
	if (code == null) {
	    code = GloData.getCurrentCode();
	}
	// The first load requests page 1 with 10 items and clears loadList first.
	showGoods(code, type, 1, 10, true,title);
	
	lv_type.setOnItemClickListener(new AdapterView.OnItemClickListener() {

	    @Override
	    public void onItemClick(AdapterView<?> parent, View view,
		    int position, long id) {
		// the list has a header view, so positions are shifted by one
		GoodList goodList = (GoodList) adapter.getItem(position-1);
		Intent intent = new Intent(TypeActivity.this, ShopDeatilActivity.class);
		intent.putExtra("goodsId", goodList.goodsId);
		intent.putExtra("name", goodList.goodsName);
		intent.putExtra("storeId", goodList.storeId);
		intent.putExtra("money", goodList.rental);
		intent.putExtra("yajin", goodList.deposit);
		startActivity(intent);
	    }
	});
    }
    
    private void showGoods(String code, String type,int page,int count,final boolean isOne,String title) {
	// isOne marks a first-page load; loadList is emptied as soon as the request is started, before
	// any response arrives.
	if (isOne) {
	    loadList.clear();
	}
	// The logged-in branches add the token and the uid; both branches add the title only when it
	// is non-empty.
	if (GloData.getLoginInfo() !=null) {
	    if (title != null && !title.equals("")) {
		// The single-argument URLEncoder.encode uses the platform default charset.
		path = "https://rental.example/index.php?r=index/index/goodsList&return=json&code=" + 
			code + "&type=" + type+"&page="+page+"&count="+count+"&token="+GloData.getLoginInfo().getToken()
			+"&uid="+ GloData.getLoginInfo().getUser().getUid() + "&title="+URLEncoder.encode(title); 
	    }else {
		path = "https://rental.example/index.php?r=index/index/goodsList&return=json&code=" + 
			code + "&type=" + type+"&page="+page+"&count="+count+"&token="+GloData.getLoginInfo().getToken()
			+"&uid="+ GloData.getLoginInfo().getUser().getUid(); 
	    }
	    
	}else {
	    if (title != null && !title.equals("")) {
		path = "http://rental.example/index.php?r=index/index/goodsList&return=json&code=" + 
			code + "&type=" + type+"&page="+page+"&count="+count +"&title="+URLEncoder.encode(title);
	    }else {
		path = "http://rental.example/index.php?r=index/index/goodsList&return=json&code=" + 
			code + "&type=" + type+"&page="+page+"&count="+count;
	    }
	   
	}
	
	list.clear();
	CustomProgressDialogs.startDialogs(TypeActivity.this, null);
	HttpUtil.addJsonPostRequest(path, null, new Response.Listener<JSONObject>() {

	    @Override
	    public void onResponse(JSONObject response) {
		try {
		    System.out.println(response.toString()+"================");
		    // Only retcode "0" changes the list; for any other code, the finally block just closes
		    // the dialog and the refresh indicators.
		    if (response.getString("retcode").equals("0")) {
			String goodsListJson = response.getString("goodsList");
			// getString throws when the key is absent, so a response without iosTypeList is
			// treated like a parse error and nothing is added.
			response.getString("iosTypeList");
		    	Gson gson = new Gson();
		    	TypeToken<List<GoodList>> typeToken = new TypeToken<List<GoodList>>(){};
		    	list = gson.fromJson(goodsListJson, typeToken.getType());
		    	mHandler.post(new Runnable() {
		    	    
		    	    @Override
		    	    public void run() {
		    	    	// The page is appended on the main thread, and the adapter is handed the
		    	    	// same loadList object each time.
		    	    	loadList.addAll(list);
		    	    	adapter.setList(loadList);
		    	    	adapter.notifyDataSetChanged();
		    	    	onLoad();
		    		// a page with fewer than 10 items is the last one
		    		if (list.size() < 10 ){
		    		    if (!isOne) {
		    			Toast.makeText(TypeActivity.this, "没有更多数据了", Toast.LENGTH_LONG).show();
		    			// Keeps the view at the last loaded item while the no-more-data toast is
		    			// shown.
		    			lv_type.setSelection(loadList.size()-1);
		    		    }
		    		    // For example, a page of 7 items turns pull-to-load off, and a full page
		    		    // of 10 turns it back on.
		    		    lv_type.setPullLoadEnable(false);
		    		}else {
		    		    lv_type.setPullLoadEnable(true);
		    		}
		    	    }
		    	});
		    }
		    
		} catch (JSONException e) {
		    e.printStackTrace();
		} finally{
		    // Posted whether or not parsing succeeded, so the spinner and pull indicators always
		    // stop after a response.
		    mHandler.post(new Runnable() {
			
			@Override
			public void run() {
			    CustomProgressDialogs.stopDialogs();
			    onLoad();
			}
		    });
		}
		
	    }
	}, new Response.ErrorListener() {

	    @Override
	    public void onErrorResponse(VolleyError error) {
		mHandler.post(new Runnable() {
		    
		    @Override
		    public void run() {
			// Undoes the increment made by onLoadMore so the same page is requested again.
			TypeActivity.this.page--;
			onLoad();
			CustomProgressDialogs.stopDialogs();
			Toast.makeText(TypeActivity.this, "网络异常", Toast.LENGTH_LONG).show();
		    }
		});
	    }
	});
    }
    @Override
    public void onClick(View v) {
	switch (v.getId()) {
	case R.id.back:
	    this.finish();
	    break;

	default:
	    break;
	}
    }
    @Override
    public void onRefresh() {
	// Resets paging and reloads from the first page, replacing what loadList held.
	page = 1;
	showGoods(code, type, 1, 10, true,title);
    }
    @Override
    public void onLoadMore() {
	// Incremented before the request is made; the error listener rolls it back.
	page ++;
	showGoods(code, type, page, 10, false,title);
    }
    /**
     * Stops both pull indicators and sets the refresh-time label; called after every response and
     * every error.
     */
    private void onLoad() {
	    lv_type.stopRefresh();
	    lv_type.stopLoadMore();
	    lv_type.setRefreshTime("刚刚");
	}
}
