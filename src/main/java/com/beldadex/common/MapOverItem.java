/*
 * Map overlay that draws markers from a caller-supplied list of OverlayItem and shows a popup view
 * with the tapped marker's title and snippet. The constructor keeps the list by reference and
 * calls populate. After the caller changes that list, updateOverlay must be called so the overlay
 * reads it again through size and createItem. Tapping a marker moves the popup to its point, fills
 * the popup's text and records the point and title for getclickpoint and getPlaceName. Tapping the
 * map hides the popup.
 */
package com.beldadex.common;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.baidu.mapapi.GeoPoint;
import com.baidu.mapapi.ItemizedOverlay;
import com.baidu.mapapi.MapView;
import com.baidu.mapapi.OverlayItem;
import com.beldadex.R;

import java.util.ArrayList;
import java.util.List;

public class MapOverItem extends ItemizedOverlay<OverlayItem>{
	//用MapView构造地图及覆盖物
		private GeoPoint clickpoint;
		private MapView mMapView;
		private View mPopView;
		private ScreenFunc screenfunc;
		public List<OverlayItem> mGeoList= new ArrayList<OverlayItem>();
		private Drawable marker;
		private Context mContext;
		private TextView pop_tv_title;
		private TextView pop_tv_address;
		private String PlaceName;
		
		public MapOverItem(Drawable marker, Context context,View popView,MapView mapview,List<OverlayItem> GeoList) {
			// boundCenterBottom sets the marker's bounds so its bottom-center pixel sits on each
			// item's point.
			super(boundCenterBottom(marker));
			
			this.marker=marker;
			this.mContext=context;
			this.mPopView=popView;
			// The caller's list replaces the initial empty one and is read directly by size and
			// createItem.
			this.mGeoList=GeoList;
			this.mMapView=mapview;
			pop_tv_title=(TextView)popView.findViewById(R.id.pop_tv_title);
			pop_tv_address=(TextView)popView.findViewById(R.id.pop_tv_address);
			
			// populate must come after the list is assigned, because it reads items through size
			// and createItem.
			populate();
			screenfunc=new ScreenFunc(context);
		}
		public GeoPoint getclickpoint(){
			return clickpoint;
		}
		//当有标注数据发生变化时执行该方法
		public void updateOverlay(){
			populate();
		}
		@Override
		public void draw(Canvas canvas, MapView mapView, boolean shadow) {
			// 调整一个drawable边界，使得（0，0）是这个drawable底部最后一行中心的一个像素
			super.draw(canvas, mapView, shadow);
			boundCenterBottom(marker);
		}
		@Override
		protected OverlayItem createItem(int i) {
			// 给定一个数组中的索引，返回一个OverlayItem 
			return mGeoList.get(i);
		}
		@Override
		public int size() {
			// 返回索引ItemizedOverlay数组的数量 
			return mGeoList.size();
		}
		//处理点击事件 
		@Override
		public boolean onTap(int i) {
			setFocus(mGeoList.get(i));		
			GeoPoint pt=mGeoList.get(i).getPoint();
			// Stays null until the first marker tap, and then keeps the last tapped point.
			clickpoint=pt;
			if(mMapView==null){
				Log.e("map","onTap  mMapView is null");
				
			}
			if(mPopView==null){
				Log.e("map","onTap  mPopView is null");
			}
			// 81: 底部居中
			mMapView.updateViewLayout(mPopView,
					new MapView.LayoutParams(MapView.LayoutParams.WRAP_CONTENT,MapView.LayoutParams.WRAP_CONTENT,pt,81));
		 	mPopView.setVisibility(View.VISIBLE);
			
			pop_tv_title.setText(mGeoList.get(i).getTitle());
			
			// Stores the tapped title so getPlaceName can return it after the tap.
			setPlaceName(mGeoList.get(i).getTitle());
			pop_tv_address.setText(mGeoList.get(i).getSnippet());
			
			return true;
		}
		@Override
		public boolean onTap(GeoPoint point, MapView mapView) {
			
			 // Hides the popup on every map tap before passing the tap to the superclass.
			 mPopView.setVisibility(View.GONE);
			return super.onTap(point, mapView);
		}
		public String getPlaceName() {
			return PlaceName;
		}
		public void setPlaceName(String placeName) {
			PlaceName = placeName;
		}
		
}
