/*
 * Adds a hidden, full-screen search panel to the map activity and keeps a search history in
 * default SharedPreferences under the activity's search_key. Tapping search with text, or picking
 * a row from the history popup, hides the panel and hands the keyword to onSearchClickListener;
 * new keywords are first appended to the stored string. History is one string of entries, each
 * followed by "@#@", which initCacheList splits into data for MyAdapter and removeSaveValue edits
 * in place. Callers show and hide the panel with addSearchView and removeSearchView, and
 * isSearchListShow records which ran last.
 */
package com.beldadex.common;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.drawable.BitmapDrawable;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.beldadex.R;
import com.beldadex.activity.MainMapActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

public class AddressSearchFunc
{
  /**
   * Separator between saved entries.
   */
  public static final String SPLIC_STRING = "@#@";
  private SharedPreferences share;
  private SharedPreferences.Editor editor;
  LinearLayout linear;
  EditText edit_mudidi;
  View searchView;
  String SOURCE_NAME;
  InputMethodManager imm;
  MainMapActivity activity;
  Button btn_mudidi;
  ListView list;
  PopupWindow popu;
  public boolean isSearchListShow;
  LayoutInflater inflater;
  /**
   * Last history string read from storage; the row-click handler tests against it, so it has to be
   * loaded before any row can be clicked.
   */
  String cached_value;
  StringBuffer sb;
  /**
   * Backing list for MyAdapter; initCacheList replaces it with a fresh list each time the popup
   * opens.
   */
  List<String> data;
  View contentView;
  Animation right_out;
  Animation right_in;
  onSearchClickListener onSearchClick;
  MyAdapter adapter;

  public AddressSearchFunc(MainMapActivity activity, onSearchClickListener onSearchClick)
  {
    this.onSearchClick = onSearchClick;
    this.activity = activity;
    this.inflater = activity.getLayoutInflater();
    this.imm = ((InputMethodManager)activity.getSystemService(Context.INPUT_METHOD_SERVICE));
    // Preference key for the history; when it is empty, search_and_save stores nothing and reports
    // an empty keyword.
    this.SOURCE_NAME = activity.search_key;

    this.share = PreferenceManager.getDefaultSharedPreferences(activity);
    this.searchView = this.inflater.inflate(R.layout.address_search_layout, null);
    activity.addContentView(this.searchView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT));

    this.searchView.setVisibility(View.GONE);

    this.linear = ((LinearLayout)this.searchView.findViewById(R.id.address_search_linear));
    // Measuring with UNSPECIFIED gives linear a width before any layout pass, which sizes the
    // popup below.
    int w = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
    int h = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
    this.linear.measure(w, h);
    this.edit_mudidi = ((EditText)this.searchView.findViewById(R.id.address_edit_mudidi));
    this.btn_mudidi = ((Button)this.searchView.findViewById(R.id.address_btn_mudidi));

    this.searchView.findViewById(R.id.address_search_btn).setOnClickListener(new View.OnClickListener()
    {
      public void onClick(View v)
      {
        String mudidi = AddressSearchFunc.this.edit_mudidi.getText().toString();

        // Empty text shows a toast instead of searching.
        if (StringUtil.isNotEmpty(mudidi))
          AddressSearchFunc.this.search_and_save();
        else
          Toast.makeText(AddressSearchFunc.this.activity, "请输入搜索内容", Toast.LENGTH_SHORT).show();
      }
    });
    this.searchView.findViewById(R.id.iv_back).setOnClickListener(new View.OnClickListener()
    {
      public void onClick(View v) {
        AddressSearchFunc.this.activity.onBackPressed();
      }
    });
    ((TextView)this.searchView.findViewById(R.id.tv_title)).setText("搜索周边");
    // Has to exist before the adapter is set, since getCount reads its size.
    this.data = new ArrayList<String>();
    // Toggles the history popup, reloading it from storage each time it opens; popu is assigned
    // further down, before any click can arrive.
    this.btn_mudidi.setOnClickListener(new View.OnClickListener()
    {
      public void onClick(View v) {
        if (!AddressSearchFunc.this.popu.isShowing()) {
          AddressSearchFunc.this.initCacheList();
          AddressSearchFunc.this.popu.showAsDropDown(AddressSearchFunc.this.linear);
        } else {
          AddressSearchFunc.this.popu.dismiss();
        }
      }
    });
    this.contentView = this.inflater.inflate(R.layout.address_search_list_layout, null);
    this.list = ((ListView)this.contentView.findViewById(R.id.address_search_list));
    serListViewItemClick();
    // The popup is the measured width plus 100 pixels wide and 250 pixels tall, and focusable so
    // it takes touches while open.
    this.popu = new PopupWindow(this.contentView, this.linear.getMeasuredWidth() + 100, 250, true);
    // A background drawable together with outside-touchable lets a touch outside the popup dismiss
    // it.
    this.popu.setBackgroundDrawable(new BitmapDrawable());
    this.popu.setFocusable(true);
    this.popu.setOutsideTouchable(true);
    this.popu.update();
    this.right_in = AnimationUtils.loadAnimation(activity, R.anim.right_in);
    this.right_out = AnimationUtils.loadAnimation(activity, R.anim.right_out);

    this.adapter = new MyAdapter();
    this.list.setAdapter(this.adapter);
  }

  public void search_and_save()
  {
    // Hides the panel first, which also dismisses the popup and the soft keyboard.
    removeSearchView();
    this.cached_value = this.share.getString(this.SOURCE_NAME, "");
    this.sb = new StringBuffer(this.cached_value);
    String edit_value = this.edit_mudidi.getText().toString().trim();
    // Saves and reports only when both the trimmed text and SOURCE_NAME are non-empty; otherwise
    // listeners receive "" and must cope with it.
    if ((StringUtil.isNotEmpty(edit_value)) && (StringUtil.isNotEmpty(this.SOURCE_NAME))) {
      // Appends unless value is already a whole entry; the leading "@#@" lets the first entry match.
      if (!(SPLIC_STRING + this.sb.toString()).contains(SPLIC_STRING + edit_value + SPLIC_STRING)) {
        this.sb.append(edit_value);
        this.sb.append(SPLIC_STRING);
        this.editor = this.share.edit();
        this.editor.putString(this.SOURCE_NAME, this.sb.toString());
        this.editor.commit();
      }
      if (this.onSearchClick != null)
        this.onSearchClick.onSearchClick(edit_value);
    }
    else if (this.onSearchClick != null)
      this.onSearchClick.onSearchClick("");
  }

  private void serListViewItemClick()
  {
    this.list.setOnItemClickListener(new AdapterView.OnItemClickListener()
    {
      public void onItemClick(AdapterView<?> parent, View view, int i, long id) {
        String value = AddressSearchFunc.this.data.get(i).trim();
        AddressSearchFunc.this.edit_mudidi.setText(value);
        // Substring test on the cached_value that initCacheList loaded when the popup opened, not
        // the whole-entry test of search_and_save; on a miss search_and_save stores the value,
        // otherwise the keyword is reported directly. Both paths end with the panel and popup
        // hidden.
        if (!AddressSearchFunc.this.cached_value.contains(value)) {
          AddressSearchFunc.this.search_and_save();
        } else {
          if (AddressSearchFunc.this.onSearchClick != null) {
            AddressSearchFunc.this.onSearchClick.onSearchClick(value);
          }
          AddressSearchFunc.this.removeSearchView();
          if (AddressSearchFunc.this.popu.isShowing())
            AddressSearchFunc.this.popu.dismiss();
        }
      }
    });
  }

  public void addSearchView()
  {
    this.isSearchListShow = true;
    this.searchView.setVisibility(View.VISIBLE);
    this.searchView.startAnimation(this.right_in);
  }

  public void removeSearchView()
  {
    // Hides the panel, soft keyboard and popup together, so callers such as search_and_save need
    // not dismiss the popup themselves.
    this.isSearchListShow = false;
    this.searchView.setVisibility(View.GONE);
    this.searchView.startAnimation(this.right_out);
    if (this.imm.isActive()) {
      this.imm.hideSoftInputFromWindow(this.activity.getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
    }
    if (this.popu.isShowing())
      this.popu.dismiss();
  }

  /**
   * Removes every whole entry equal to value, with its separator, from the stored history.
   */
  public void removeSaveValue(String value)
  {
    // Rereads storage and leaves the new string in cached_value for later row clicks. Example:
    // removing "ban" from "cafe@#@bank@#@ban@#@" skips "bank@#@", since that "ban" is followed by
    // "k", and deletes the last entry, giving "cafe@#@bank@#@". The lookbehind allows a match only
    // at the start or right after a separator, and Pattern.quote makes regex characters in value
    // literal.
    this.cached_value = this.share.getString(this.SOURCE_NAME, "");
    this.cached_value = this.cached_value.replaceAll("(?<=^|" + SPLIC_STRING + ")" + Pattern.quote(value) + SPLIC_STRING, "");
    this.editor = this.share.edit();
    this.editor.putString(this.SOURCE_NAME, this.cached_value);
    this.editor.commit();
  }

  private void initCacheList() {
    this.cached_value = this.share.getString(this.SOURCE_NAME, "");
    this.sb = new StringBuffer(this.cached_value);
    this.data = new ArrayList<String>();
    // The guard matters because "".split gives one empty string, which would show as a blank row;
    // otherwise split drops the trailing empty piece, so "cafe@#@bank@#@" yields cafe and bank.
    if (StringUtil.isNotEmpty(this.cached_value)) {
      String[] values = this.cached_value.split(SPLIC_STRING);
      for (int i = 0; i < values.length; i++)
        this.data.add(values[i]);
    }
    this.adapter.notifyDataSetChanged();
  }

  /**
   * Receives the chosen keyword, or "" when nothing could be searched.
   */
  public static abstract interface onSearchClickListener
  {
    public abstract void onSearchClick(String keyword);
  }

  /**
   * Reads the outer data field on every call, so replacing data in initCacheList needs only
   * notifyDataSetChanged.
   */
  class MyAdapter extends BaseAdapter
  {
    MyAdapter()
    {
    }

    public int getCount()
    {
      return AddressSearchFunc.this.data.size();
    }

    public Object getItem(int position)
    {
      return AddressSearchFunc.this.data.get(position);
    }

    public long getItemId(int position)
    {
      // Every id is 0, so rows are told apart by position only.
      return 0L;
    }

    public View getView(int position, View convertView, ViewGroup parent)
    {
      holder holder;
      // Position captured for the delete click; a recycled view gets a new listener on each bind,
      // so the captured position matches the row shown.
      final int i = position;
      if (convertView == null) {
        convertView = AddressSearchFunc.this.inflater.inflate(R.layout.address_search_list_child_layout, null);
        holder = new holder();
        holder.texView = ((TextView)convertView.findViewById(R.id.address_search_list_child_text));
        holder.image = ((ImageView)convertView.findViewById(R.id.address_search_list_child_img));
        convertView.setTag(holder);
      } else {
        holder = (MyAdapter.holder)convertView.getTag();
      }
      holder.texView.setText(AddressSearchFunc.this.data.get(position));
      // Keeping the delete icon unfocusable lets the row still deliver item clicks to the list.
      holder.image.setFocusable(false);

      holder.image.setOnClickListener(new View.OnClickListener()
      {
        public void onClick(View v) {
          // Deletes from storage first, then from the in-memory list at the same position, and
          // rebinds the rows.
          AddressSearchFunc.this.removeSaveValue(AddressSearchFunc.this.data.get(i));
          AddressSearchFunc.this.data.remove(i);
          AddressSearchFunc.this.adapter.notifyDataSetChanged();
        }
      });
      return convertView;
    }

    class holder
    {
      TextView texView;
      ImageView image;

      holder()
      {
      }
    }
  }
}
