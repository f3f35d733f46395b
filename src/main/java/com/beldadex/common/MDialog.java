/*
 * Builder-style dialog on mdialog_layout. The setters only store text, listeners, icons and list
 * data in fields and return this for chaining. No view is touched until show(), which reveals only
 * the parts that were configured, wires their listeners and then displays the dialog. Three list
 * sources share the ListView listvComp and are applied in order: string items with optional image
 * ids through the nested MDlgListViewAdapter, then a cursor adapter, then a SimpleAdapter. The
 * last one set replaces the earlier ones. One onItemClickListener field serves all three sources,
 * so the last listener given wins.
 */
package com.beldadex.common;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;

import com.beldadex.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class MDialog extends Dialog {
	
	/**
	 * Each button is shown only when both its text and its listener are non-null.
	 */
	private View.OnClickListener onPositiveClickListener = null;
	private View.OnClickListener onNagtiveClickListener = null;
	private AdapterView.OnItemClickListener onItemClickListener = null;
	
	/**
	 * Defaults to empty; the tip text is shown only when StringUtil.isNotEmpty accepts it.
	 */
	private String content = "";
	
	private String positiveText = null;
	private String nagtiveText = null;
	private String title = null;
	/**
	 * 0 means no resource icon.
	 */
	private int iconId = 0;
	private Drawable iconDrawable = null;
	private Bitmap iconBitmap = null;
	private String[] mItems = null;
	private int[] mItemsImgId = null;
	private SimpleCursorAdapter cursorAdapter = null;
	private SimpleAdapter adapter = null;
	/**************************
	 * 构造函数
	 **************************/
	public MDialog(Context context) {
		// The layout is set here so show() can look up its view ids; touches outside the dialog do
		// not cancel it.
		super(context,R.style.translucent_dialog);
		this.setContentView(R.layout.mdialog_layout);
		this.setCanceledOnTouchOutside(false);		
	}

	public MDialog(Context context, int theme) {
		super(context,theme);
		this.setContentView(R.layout.mdialog_layout);
		this.setCanceledOnTouchOutside(false);
	}

	/************************
	 * 设置dialog 内容
	 * @param content
	 */
	public MDialog setContent(String content) {
		this.content = content;
		return this;
	}
	
	/**************************
	 * 设置dialog 的view
	 * @param layoutResID
	 */
	public MDialog setMContentView(int layoutResID){
		// show() looks up the ids of mdialog_layout, so a replacement layout must contain every id
		// that show() reaches, or that lookup returns null and the call on it throws.
		this.setContentView(layoutResID);
		return this;
	}
	/**************************
	 * 设置 确定按钮字符串以及点击事件
	 * @param text
	 * @param onClickListener
	 */
	public MDialog setMPositiveButton(String text,View.OnClickListener onClickListener){
		positiveText = text;
		onPositiveClickListener = onClickListener;
		return this;
	}
	
	/**************************
	 * 设置 取消按钮字符串以及点击事件
	 * @param text
	 * @param onClickListener
	 */
	public MDialog setMNagtiveButton(String text,View.OnClickListener onClickListener){
		nagtiveText = text;
		onNagtiveClickListener = onClickListener;
		return this;
	}
	
	/***************************
	 * 设置dialog 的标题
	 * @param text
	 */
	public MDialog setTitle(String text){
		title = text;
		return this;
	}
	/**************************
	 * 设置 dialog 的logo 
	 * @param iconId
	 */
	public MDialog setIconId(int iconId){
		this.iconId = iconId;
		return this;
	}
	/**************************
	 * 设置 dialog 的logo 
	 * @param d
	 */
	public MDialog setIconDrawable(Drawable d){
		iconDrawable = d;
		return this;
	}
	
	/**************************
	 * 设置 dialog 的logo 
	 * @param bitmap
	 */
	public MDialog setIconBitmap(Bitmap bitmap){
		iconBitmap = bitmap;
		return this;
	}
	
	/**
	 * Keeps any image ids already given through setListView.
	 */
	public MDialog setItems(String[] items,AdapterView.OnItemClickListener onItemClickListener){
		return setListView(items, mItemsImgId, onItemClickListener);
	}
	
	public MDialog setCursorAdapter(SimpleCursorAdapter adapter
			,AdapterView.OnItemClickListener onItemClickListener){
		cursorAdapter = adapter;
		this.onItemClickListener = onItemClickListener;
		return this;
	}
	
	public MDialog setAdapter(SimpleAdapter adapter
			,AdapterView.OnItemClickListener onItemClickListener){
		this.adapter = adapter;
		this.onItemClickListener = onItemClickListener;
		return this;
	}
	
	/**************************
	 * 设置 list 列表以及点击事件
	 * @param items
	 * @param itemsImgId
	 * @param onItemClickListener
	 */
	public MDialog setListView(String[] items,int[] itemsImgId
			,AdapterView.OnItemClickListener onItemClickListener){
		mItems = items;
		mItemsImgId = itemsImgId;
		this.onItemClickListener = onItemClickListener;
		return this;
	}
	
	/**************************
	 * 显示dialog 界面
	 **************************/
	@Override
	public void show(){
		// The shared button row llBtncs becomes visible as soon as either button is configured.
		if(positiveText!=null&&onPositiveClickListener!=null){			
			Button btnPos = (Button)findViewById(R.id.btnOk);
			btnPos.setText(positiveText);
			findViewById(R.id.llBtncs).setVisibility(View.VISIBLE);
			btnPos.setVisibility(View.VISIBLE);
			btnPos.setOnClickListener(onPositiveClickListener);
		}
		if(nagtiveText!=null&&onNagtiveClickListener!=null){			
			Button btnNeg = (Button)findViewById(R.id.btnCancel);
			btnNeg.setText(nagtiveText);
			findViewById(R.id.llBtncs).setVisibility(View.VISIBLE);
			btnNeg.setVisibility(View.VISIBLE);
			btnNeg.setOnClickListener(onNagtiveClickListener);
		}
	
		// The icon sources are applied in order: resource id, then drawable, then bitmap. A later
		// non-null source replaces an earlier one; for example, with both iconId and a bitmap set,
		// the bitmap is shown.
		TextView txtImgIcon = (TextView)findViewById(R.id.imgvIcon);
		if(iconId!=0){
			txtImgIcon.setVisibility(View.VISIBLE);
			txtImgIcon.setCompoundDrawablesWithIntrinsicBounds(iconId, 0, 0, 0);
			findViewById(R.id.llContent).setVisibility(View.VISIBLE);
		}
		if(iconDrawable!=null){	
			txtImgIcon.setVisibility(View.VISIBLE);
			txtImgIcon.setCompoundDrawablesWithIntrinsicBounds(iconDrawable,null,null,null);
			findViewById(R.id.llContent).setVisibility(View.VISIBLE);
		}
		if(iconBitmap!=null){			
			txtImgIcon.setVisibility(View.VISIBLE);
			txtImgIcon.setCompoundDrawablesWithIntrinsicBounds(new BitmapDrawable(iconBitmap),null,null,null);
			findViewById(R.id.llContent).setVisibility(View.VISIBLE);
		}
		
		if(title!=null){
			TextView txtvTitle = (TextView)findViewById(R.id.txtvTitle);
			txtvTitle.setText(title);
		}
		
		// Each item becomes a map holding its TITLE.
		if(mItems!=null&&mItems.length>0){
			ArrayList<HashMap<String, Object>> listViewData = 
					new ArrayList<HashMap<String,Object>>();
			//生成listView数据
			int itemLenght = mItems.length;
			for(int i=0;i<itemLenght;i++){
				HashMap<String, Object> map = new HashMap<String, Object>();
				map.put(MDlgListViewAdapter.TITLE, mItems[i]);				
				listViewData.add(map);
			}
			
			// Images are attached only when there are at least as many ids as items. For example,
			// 3 items with 2 ids show no images, and 3 items with 4 ids use the first 3.
			if(mItemsImgId!=null&&
					mItemsImgId.length>=itemLenght){
				for(int i=0;i<itemLenght;i++){
					HashMap<String, Object> map = 
							listViewData.get(i);
					map.put(MDlgListViewAdapter.IMG, mItemsImgId[i]);
				}
			}
			ListView listView = (ListView)findViewById(R.id.listvComp);	
			// from and to are null because MDlgListViewAdapter.getView binds each row itself.
			MDlgListViewAdapter mDlgAdapter = new MDlgListViewAdapter(getContext()
					, listViewData, R.layout.mdialog_list_item, null, null);
			listView.setAdapter(mDlgAdapter);	
			listView.setOnItemClickListener(onItemClickListener);
			listView.setVisibility(View.VISIBLE);	
		}
		
		// Setting a new adapter on listvComp replaces whichever one was set above.
		if(cursorAdapter!=null){
			ListView listView = (ListView)findViewById(R.id.listvComp);
			listView.setVisibility(View.VISIBLE);
			listView.setAdapter(cursorAdapter);
			listView.setOnItemClickListener(onItemClickListener);
		}
		
		if(adapter!=null){
			ListView listView = (ListView)findViewById(R.id.listvComp);
			listView.setVisibility(View.VISIBLE);
			listView.setAdapter(adapter);
			listView.setOnItemClickListener(onItemClickListener);
		}
		
		if(StringUtil.isNotEmpty(content)){
			findViewById(R.id.llContent).setVisibility(View.VISIBLE);
			((TextView)findViewById(R.id.txtvTip)).setText(content);
			((TextView)findViewById(R.id.txtvTip)).setVisibility(View.VISIBLE);
		}
		super.show();
	}
	
	@Override
	public void dismiss(){	
		super.dismiss();
	}
	
	/**
	 * Binds rows from maps holding a TITLE string and an optional IMG drawable resource id. add(),
	 * remove() and removeAll() edit listData and refresh the list.
	 */
	public class MDlgListViewAdapter extends SimpleAdapter{
		
		public static final String IMG = "img";
		public static final String TITLE = "title";
		
		private ArrayList<HashMap<String, Object>> listData = 
				new ArrayList<HashMap<String,Object>>();
		private LayoutInflater inflater;
		
		public MDlgListViewAdapter(Context context,
				List<? extends Map<String, ?>> data, int resource,
				String[] from, int[] to) {
			super(context, data, resource, from, to);
			// The cast requires the data to be an ArrayList of HashMap, which is what show()
			// passes.
			listData = (ArrayList<HashMap<String, Object>>)data;
			inflater = (LayoutInflater)context.
					getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Inflates a row only when there is none to recycle.
			if(convertView==null){
				convertView = inflater.inflate(R.layout.mdialog_list_item, null);
			}
			
			Map<String, Object> map = getListData().get(position);
			MLog.i("IMG:"+map.get(IMG)+"TITLE:"+map.get(TITLE));
			// A row without an IMG entry shows no image.
			((ImageView)convertView.findViewById(R.id.imgView))
			.setImageResource(map.get(IMG) == null ? 0 : (Integer)map.get(IMG));
			
			((TextView)convertView.findViewById(R.id.txtView)).
			setText((CharSequence)map.get(TITLE));
			
			return convertView;
		}

		public ArrayList<HashMap<String, Object>> getListData() {
			return listData;
		}

		public void setListData(ArrayList<HashMap<String, Object>> listData) {
			this.listData = listData;
		}
		
		public void removeAll(){
			listData.clear();
			notifyDataSetChanged();
		}
		
		/**
		 * Indexes outside the list are ignored; with 3 rows, -1 and 3 both return without change.
		 */
		public void remove(int index) {
			if (index < 0 || index > (listData.size() - 1))
				return;
			Log.i(getClass().getName(), index +"//"+listData.size());
			listData.remove(index);
			notifyDataSetChanged();
		}

		/**
		 * Skips an item whose TITLE equals an existing one ignoring case. Because String.valueOf
		 * turns a null title into "null", two null titles also count as duplicates. The list is
		 * refreshed even when nothing was added.
		 */
		public void add(HashMap<String, Object> item) {
			boolean isContain = false;
			Iterator i = listData.iterator();
			while(i.hasNext()){
				HashMap<String, Object> map = 
						(HashMap<String, Object>)i.next();
				if(String.valueOf(map.get(TITLE)).equalsIgnoreCase(
						String.valueOf(item.get(TITLE)))){
					isContain = true;
					break;
				}
			}
			if(!isContain){
				listData.add(item);
			}
			notifyDataSetChanged();
		}
	}
}
