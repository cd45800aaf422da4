/*
 * Shows the sceneries from GloData in a grid as soon as the screen opens. Every edit to the search
 * box sends the trimmed keyword to the KEYWORD URL, and the matches fill a list. Answers that
 * arrive after the text has changed are dropped. Clearing the box empties the list without sending
 * a request. A tap on a grid cell or a list row goes through openType, which passes that entry's
 * code and name to TypeActivity.
 */
package com.example.accountquwanma;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.example.accountquwanma.defind.URLDefind;
import com.example.accountquwanma.entity.GloData;
import com.example.accountquwanma.entity.KeyWord;
import com.example.accountquwanma.entity.SearchInfo;
import com.example.accountquwanma.http.HttpUtil;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Search: the hot sceneries in a grid and, while a keyword is typed, the server's matches in a list.
 * A choice opens TypeActivity with its code and name.
 */
public class SearchActivity extends Activity implements View.OnClickListener {
	private EditText et_search;
	/**
	 * Starts empty, so the grid and its click handler still work when GloData holds no list.
	 */
	private List<SearchInfo> searchInfos = new ArrayList<SearchInfo>();
	private ArrayAdapter<KeyWord> wordAdapter;
	private Handler mHandler = new Handler();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_search);
		et_search = (EditText) findViewById(R.id.et_search);
		GridView gv_zuijin = (GridView) findViewById(R.id.gv_zuijin);
		ListView lv_word = (ListView) findViewById(R.id.lv_word);
		findViewById(R.id.btn_cancel).setOnClickListener(this);

		if (GloData.getSearchInfos() != null) {
			// Keeps GloData's list itself rather than a copy, so grid positions index the same
			// list the click handler reads.
			searchInfos = GloData.getSearchInfos();
		}
		List<String> names = new ArrayList<String>();
		for (SearchInfo info : searchInfos) {
			names.add(info.name);
		}
		// names is built in the same order as searchInfos, so a grid position maps straight to its
		// SearchInfo.
		gv_zuijin.setAdapter(new ArrayAdapter<String>(this, R.layout.item_city, R.id.city, names));
		gv_zuijin.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				SearchInfo info = searchInfos.get(position);
				openType(info.code, info.name);
			}
		});

		// Inflates a new item_keyword row on every call and does not reuse convertView. Each row
		// shows a keyword's title and address.
		wordAdapter = new ArrayAdapter<KeyWord>(this, R.layout.item_keyword) {
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				View view = getLayoutInflater().inflate(R.layout.item_keyword, null);
				KeyWord word = getItem(position);
				((TextView) view.findViewById(R.id.tv_name)).setText(word.title);
				((TextView) view.findViewById(R.id.tv_adress)).setText(word.address);
				return view;
			}
		};
		lv_word.setAdapter(wordAdapter);
		lv_word.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				KeyWord word = wordAdapter.getItem(position);
				openType(word.code, word.title);
			}
		});

		// All the work happens in afterTextChanged; the other two callbacks are left empty.
		et_search.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				String keyword = s.toString().trim();
				// Blank or whitespace-only text clears the list and sends no request.
				if (keyword.length() == 0) {
					wordAdapter.clear();
				} else {
					// Sends one request per edit, so typing "abc" sends requests for "a", "ab" and
					// "abc".
					showKeyWord(keyword);
				}
			}
		});
	}

	private void openType(String code, String title) {
		Intent intent = new Intent(this, TypeActivity.class);
		intent.putExtra("code", code);
		intent.putExtra("title", title);
		startActivity(intent);
	}

	/** Lists the server's matches for the keyword, unless the text has changed since. */
	private void showKeyWord(final String keyword) {
		Map<String, String> map = new HashMap<String, String>();
		map.put("keyword", keyword);
		HttpUtil.start(URLDefind.KEYWORD, map, new Response.Listener<String>() {
			@Override
			public void onResponse(String dataStr) {
				try {
					JSONObject jsonObject = new JSONObject(dataStr);
					// When retcode is not "0", the list stays as it was and nothing is shown.
					if (jsonObject.getString("retcode").equals("0")) {
						final List<KeyWord> list = new Gson().fromJson(jsonObject.getString("list"),
								new TypeToken<List<KeyWord>>() {
								}.getType());
						mHandler.post(new Runnable() {
							@Override
							public void run() {
								// Drops stale answers. If the box reads "abc" when the answer for
								// "ab" arrives, the texts differ and the list is left alone.
								if (keyword.equals(et_search.getText().toString().trim())) {
									wordAdapter.clear();
									wordAdapter.addAll(list);
								}
							}
						});
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				// A network failure shows a short toast and leaves the current list in place.
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						Toast.makeText(SearchActivity.this, "网络异常", Toast.LENGTH_SHORT).show();
					}
				});
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_cancel:
			finish();
			break;
		default:
			break;
		}
	}
}
