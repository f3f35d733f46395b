/*
 * Shows a list of recommended apps for one of three categories, fetched from a server by a
 * background task and shown through an adapter. onCreate wires the views and listeners, sizes the
 * category popup, then loads category "01". Choosing a popup row sets the top bar title and starts
 * a fresh ApplicationTask with that row's code. onPostExecute decodes the JSON reply into
 * DateSource rows and replaces both the apps field and the list adapter. Tapping a row starts
 * ApplicationService with the app name and opens the row's URL, so apps is shared between the
 * task, which fills or clears it, and the click handler, which reads it by position.
 */
package com.beldadex.application;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.beldadex.R;
import com.beldadex.activity.BaseActivity;
import com.beldadex.adapter.MenuPopAdapter;
import com.beldadex.common.ActivityUtil;
import com.beldadex.common.HttpUtil;
import com.beldadex.common.TopBarFunc;
import com.beldadex.weather.util.WebAccessTools;

import java.util.ArrayList;
import java.util.List;

//推荐应用列表
public class ApplicationActivity extends BaseActivity {
    private ListView listView;
    private ProgressDialog pressDialog;
    private ApplicationAdapter adapter;
    private ApplicationTask appTask;
    /**
     * Built on the first button press and then reused; its content is typeView, inflated once in
     * onCreate.
     */
    private PopupWindow typePopupWindow; //类别弹出菜单
    private View typeView;//类别
    private ListView typeListView;  //类别下拉列表
    /**
     * Set by intDate, which onCreate runs before any button press, so the popup is created with
     * this width.
     */
    private int popwindowWidth; //弹出菜单宽度
    private Button typeButton;//弹出下拉框的按钮
    /**
     * Order matches the positions handled in the category click listener: 0 gives "01", 1 gives
     * "02", 2 gives "03".
     */
    private String[] type = {"游戏", "工具", "软件"};//类别
    private TopBarFunc topBarFunc;
    /**
     * Suffix appended to "应用推荐" when a category is chosen.
     */
    private String typeValueName="";
    /**
     * Placeholder made visible whenever a load yields no list, hidden when a list arrives.
     */
    private ImageView imageview ;

    @SuppressLint("ResourceAsColor")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Inflated before findViewById runs, since typeListView is looked up inside this view
        // there.
        typeView = ActivityUtil.inflater(R.layout.popupwindow_type,context);
        setContentView(R.layout.activity_applications);
        // Must precede setListener, which attaches listeners to the views found here.
        findViewById();//初始化控件
// 列表数据源
        apps = new ArrayList<DateSource>();
        // Only onCancelled refers to this instance; each load creates its own ApplicationTask.
        appTask = new ApplicationTask();
        setListener();
        // Title starts with the game category, matching the code "01" that execute() loads.
        topBarFunc = new TopBarFunc(this, "应用推荐—游戏", null);
        intDate();
        execute();
    }

    public void execute() {
        // A new task per call is needed because an AsyncTask instance can be executed only once.
        String typeCode="01";// 游戏类别
        new ApplicationTask().execute(typeCode);
    }

    public void findViewById() {
        typeButton = (Button) findViewById(R.id.imagebtn);
        typeButton.setVisibility(View.VISIBLE);
        typeListView = (ListView) typeView.findViewById(R.id.type_pop_list);
        listView = (ListView) findViewById(R.id.listview);
        imageview = (ImageView) findViewById(R.id.imageview);
    }


    public void intDate() {
// 获取窗口大小
        DisplayMetrics metric = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metric);
        // For a width of 1080 px this gives 1080 - 540 = 540; for 1081 px it gives 1081 - 540 =
        // 541, so an odd width rounds up.
        popwindowWidth = metric.widthPixels - (metric.widthPixels / 2);// 屏幕宽度的一半
    }


    public void setListener() {
// 单击类别按钮事件
        typeButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // First press shows the popup below the button; a press while it is showing hides
                // it.
                initTypePopupWindow();
            }
        });

        typeListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                typePopupWindow.dismiss();
                // Resets the background of the tapped popup row view.
                view.setBackgroundColor(Color.WHITE);
                String typeCode;
                // A position outside 0 to 2 matches no case, so nothing loads and the title stays.
                switch (position) {
                    case 0: // 游戏
                        typeValueName="—游戏";
                        // The top bar is rebuilt with the title plus the suffix, here "应用推荐—游戏".
                        topBarFunc = new TopBarFunc(ApplicationActivity
                                .this, "应用推荐" + typeValueName, null);
                        typeCode="01";
                        new ApplicationTask().execute(typeCode);
                        break;

                    case 1: // 工具
                        typeValueName="—工具";
                        topBarFunc = new TopBarFunc(ApplicationActivity
                                .this, "应用推荐"+typeValueName, null);
                        typeCode="02";
                        new ApplicationTask().execute(typeCode);
                        break;

                    case 2: // 软件
                        typeValueName="—软件";
                        topBarFunc = new TopBarFunc(ApplicationActivity
                                .this, "应用推荐"+typeValueName, null);
                        typeCode="03";
                        new ApplicationTask().execute(typeCode);
                        break;
                }

            }
        });

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Catches a position past the end of apps and a URL that no activity can open.
                // Both show the server error toast.
                try {
                    Intent intentService=new Intent(ApplicationActivity.this,ApplicationService.class);
                    // apps is replaced by each load that returns a list, so the position indexes
                    // the rows the current adapter shows.
                    intentService.putExtra("appName",apps.get(position).getAppName());
                    // The service is started before the link is opened, so the tap is reported
                    // even if startActivity then throws.
                    startService(intentService);
                    String url=apps.get(position).getAppUrl();
                    // Fields were stored with + "", so a missing URL reaches this line as the text
                    // "null", not as null.
                    Uri uri = Uri.parse(url);
                    Intent intent=new Intent(Intent.ACTION_VIEW, uri);
                    startActivity(intent);
                } catch (Exception e) {
                    e.printStackTrace();
                    Toast.makeText(ApplicationActivity.this, "服务器数据异常，请稍候", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * Field initializers run before onCreate, so this null is replaced there by an empty list.
     */
    private List<DateSource> apps = null;

    private void initTypePopupWindow() {
        // A new adapter is set on every press, so the popup rows are rebuilt each time.
        MenuPopAdapter adapter = new MenuPopAdapter(this,
                type);
        typeListView.setAdapter(adapter);

        // Created only once; later presses reuse it with the width set when it was built.
        if (typePopupWindow == null) {
            // 创建一个PopupWindow
            // 参数1：contentView 指定PopupWindow的内容
            // 参数2：width 指定PopupWindow的宽度
            // 参数3：height 指定PopupWindow的高度
            typePopupWindow = new PopupWindow(typeView, popwindowWidth,
                    ViewGroup.LayoutParams.WRAP_CONTENT, true);// 新建一个弹出框
            typePopupWindow.setBackgroundDrawable(new BitmapDrawable());
            typePopupWindow.setAnimationStyle(R.style.ModePopupAnimation);
        }
        // 判断popupwindow是否显示，如果显示则隐藏；如果隐藏则显示
        if (typePopupWindow.isShowing()) {
            typePopupWindow.dismiss();
        } else {
            // Anchored directly below typeButton with no offset.
            typePopupWindow.showAsDropDown(typeButton, 0, 0);
        }


    }


    /**
     * True only when an active network exists and reports connected; doInBackground skips the
     * request otherwise, leaving its result null.
     */
    private boolean getNetWork() {
        // 获取手机的连接服务管理器，这里是连接管理器类
        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkINfo = cm.getActiveNetworkInfo();
        if (networkINfo == null || !networkINfo.isConnected()) {
            return false;
        }
        return true;
    }

    public class ApplicationTask extends AsyncTask<String, String, String> {
        /*****
         * 送入参数类型 , 传递阶段类型 , 结果类型
         *****/
        @Override
        protected void onPostExecute(String result) {// result是doInBackground()的返回结果
            // pressDialog is shared by all tasks and is dismissed whether or not data arrived.
            if (pressDialog != null) {
                pressDialog.dismiss();
            }
            // Null means getNetWork reported no connection or getWebContent returned null; both
            // reach the last branch.
            if (result != null && !result.equals("")) {
                Gson gson = new Gson();
                ResultList resultList = new ResultList();
                try {
                    // A malformed body throws JsonParseException, which is caught, so resultList
                    // keeps the empty instance built above.
                    resultList = gson.fromJson(result, ResultList.class);
                } catch (JsonParseException e) {
                    e.printStackTrace();
                }
                List<ApplicationBean> list = new ArrayList<ApplicationBean>();
                // A payload without a list, a body that is not JSON, or a blank one (resultList null) yields
                // null here and falls through to the "no data" branch.
                list = resultList == null ? null : resultList.getList();
                if (list != null) {
                    imageview.setVisibility(View.GONE);
                    List<DateSource> source = new ArrayList<DateSource>();
                    byte[] data ;
                    for (int i = 0; i < list.size(); i++) {
                        DateSource sourceBean = new DateSource();
                        // Each logo arrives as Base64 text and is decoded to raw bytes for the
                        // adapter; + "" turns a null logo into the text "null" before decoding.
                        data = Base64.decode(list.get(i).getLogoUrl()+"", Base64.DEFAULT);
                        sourceBean.setLogoUrl(data);
                        // + "" stores a missing field as the text "null" rather than null.
                        sourceBean.setAppName(list.get(i).getAppName() + "");
                        sourceBean.setAppSize(list.get(i).getAppSize() + "");
                        sourceBean.setAppUrl(list.get(i).getAppUrl() + "");
                        sourceBean.setAppSummary(list.get(i).getAppSummary() + "");
                        source.add(sourceBean);
                    }
                    // apps takes the new list so row clicks read the same rows the adapter
                    // displays.
                    apps = source;
                    adapter = new ApplicationAdapter(ApplicationActivity.this, source);
                    listView.setAdapter(adapter);
                } else {
                    // Clearing the old instance instead of replacing it keeps apps and the new
                    // adapter sharing one list.
                    if (apps != null) {
                        apps.clear();
                    }
                    adapter = new ApplicationAdapter(ApplicationActivity.this, apps);
                    listView.setAdapter(adapter);
                    imageview.setVisibility(View.VISIBLE);
                    Toast.makeText(ApplicationActivity.this, "当前服务器无数据", Toast.LENGTH_SHORT).show();
                }
            } else {
                // apps stays the same instance, now empty, so the new adapter and the click
                // handler share it.
                if (apps != null) {
                    apps.clear();
                }
                adapter = new ApplicationAdapter(ApplicationActivity.this, apps);
                listView.setAdapter(adapter);
                imageview.setVisibility(View.VISIBLE);
                Toast.makeText(ApplicationActivity.this, "当前服务器无数据", Toast.LENGTH_SHORT).show();
                imageview.setVisibility(View.VISIBLE);
                Toast.makeText(ApplicationActivity.this, "当前服务器无数据或网络无连接", Toast.LENGTH_SHORT).show();
            }
        }


        @Override
        protected String doInBackground(String... params) {// 背景处理
            // For params[0] "02" the query ends in "?typeName=02"; the rest comes from
            // HttpUtil.BASE_URL and the appUse string resource. Runs off the main thread.
            String url = HttpUtil.BASE_URL + getResources().getString(R.string.appUse) + "?typeName=" + params[0];
            String result = null;
            if (getNetWork()) {
                WebAccessTools webserver = new WebAccessTools();
                result = webserver.getWebContent(url);
            }
            return result;
        }

        @Override
        protected void onPreExecute() {
// 开始读取数据前的背景动画
            if (pressDialog == null) {
                pressDialog = new ProgressDialog(context);
                // The dialog returned by showInfoProgressDialog replaces the one just constructed
                // and is kept for later tasks.
                pressDialog = showInfoProgressDialog("正在请求数据，请稍候");
            }
            // The listener is set again on each run, so cancelling the shared dialog cancels the
            // task now running, not an earlier one.
            pressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                public void onCancel(DialogInterface dialog) {
                    // cancel(true) interrupts doInBackground, and AsyncTask then calls onCancelled
                    // instead of onPostExecute.
                    ApplicationTask.this.cancel(true);
                }
            });
            pressDialog.show();
            super.onPreExecute();
        }

        @Override
        protected void onCancelled() {
            // Also cancels the instance held in appTask and drops the reference.
            if (appTask != null) {
                appTask.cancel(true);
            }
            appTask = null;
        }
    }

}
