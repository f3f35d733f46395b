/*
 * Keeps per-car service reminders for insurance (BX), maintenance (BY) and inspection (YC). A main
 * screen of four slot views shows saved plates, and tapping a slot slides in an edit form that
 * sits on top of it in the same window. Submitting the form inserts or updates a RemindServiceBean
 * through RemindService. A new entry is also logged and posted to a server on a background thread.
 * setRemindNotification turns each bean into up to three dated reminders, setNotification turns
 * each of those into up to four alarms, and setReminder registers or cancels them with
 * AlarmManager. The flags isUpdate and isCommit, the bean updatebean and the date fields mYear,
 * mMonth and mDay are shared across these callbacks, so the order in which they are set matters.
 */
package com.beldadex.activity;

import android.annotation.SuppressLint;
import android.app.AlarmManager;
import android.app.DatePickerDialog;
import android.app.DatePickerDialog.OnDateSetListener;
import android.app.PendingIntent;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.CycleInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.beldadex.MainActivity;
import com.beldadex.R;
import com.beldadex.bean.Flow;
import com.beldadex.bean.MiaLog;
import com.beldadex.bean.RemindServiceBean;
import com.beldadex.common.ActivityUtil;
import com.beldadex.common.HttpUtil;
import com.beldadex.common.LocaleChoseFunc;
import com.beldadex.common.MeYaComApplication;
import com.beldadex.common.StringUtil;
import com.beldadex.common.TopBarFunc;
import com.beldadex.receiver.ReminderReceiver;
import com.beldadex.service.FlowService;
import com.beldadex.service.MiaLogService;
import com.beldadex.service.RemindService;
import com.beldadex.view.MyCarView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * Serves as the click listener for the slot views; the handler field receives delete and edit-mode
 * messages from those same views.
 */
public class RemindServiceActivity extends BaseActivity implements
		android.view.View.OnClickListener {
	private View mainremindServiceView;
	private View remindServiceListView;
	private View currentView;
	private TopBarFunc topBarFunc;
	private Button btnCarNumber;
	
	// 添加 修改 删除标记
	private boolean isAdded = true;
	/**
	 * True means the toggle button reads 编辑 and the slots' delete controls are hidden.
	 */
	private boolean isEdit = true;
	/**
	 * When true, the form edits updatebean's row; when false, submitting inserts a new row.
	 */
	private boolean isUpdate;// 更新数据库中数据
	/**
	 * Set only after a successful insert or update, so onBackPressed reloads the slots only when
	 * something changed.
	 */
	private boolean isCommit;// 更新首页数据
	/**
	 * Submit refuses to save unless this is true.
	 */
	private boolean isChoseGSD;
	private Button txtvedit;
	private TextView pre_bx;
	private TextView next_bx;
	private TextView pre_by;
	private TextView next_by;
	private TextView pre_yc;
	private TextView next_yc;

	private Animation left_in;
	private Animation left_out;
	private Animation right_in;
	private Animation right_out;
	/**
	 * Full-size parameters used to lay the form view over the main view.
	 */
	private LinearLayout.LayoutParams params;

	private RemindService service;// 初始化接口
	public static final String LOWER_CHARS = "abcdefghijklmnopqrstuvwxyz";
	private TextView edtCarNumber;
	/**
	 * Result of the last query; entry i belongs to slot i.
	 */
	private List<RemindServiceBean> data;

	/**
	 * Rebuilt in every onStart; the index is the slot position that delete messages carry in arg2.
	 */
	private List<MyCarView> myCarViews;
	private SharedPreferences prefs;
	private LocaleChoseFunc localChoseFunc;
	// 修改
	private RemindServiceBean updatebean;
	/**
	 * Shared by both date-picker methods and updateDisplay; the month is zero-based, as in
	 * Calendar.
	 */
	private int mYear;
	private int mMonth;
	private int mDay;
	public static final String IDENTIFY = "IDENTIFY";
	private Calendar calendar;
	public static final int MSG_WHAT_SUBMIT = 5130654;
	public static final int MSG_WHAT_EDIT = 46579806;
	public static final int MSG_WHAT_DELETE = 4;
	/**
	 * The type codes are added into alarm request codes, so each reminder type gets its own
	 * PendingIntent.
	 */
	public static final int BX = 45;// 保险
	public static final int BY = 231984132;// 保养
	public static final int YC = -654;
	
	private MiaLogService mia_service;
	private FlowService flow_service;
	private SimpleDateFormat format = new SimpleDateFormat(
			"yyyy-MM-dd HH:mm:ss");
	/**
	 * Base values that are added to the car id and type_state, giving every lead time of every
	 * reminder a separate alarm request code.
	 */
	public static final int identify_one = 46579806;
	public static final int identify_two = 5130654;
	public static final int identify_three = 4;
	public static final int identify_four = 370;
	/**
	 * Static and overwritten by setNotification for each type before the request codes are built
	 * from it.
	 */
	public static int type_state;
	private RotateAnimation animation;

	@SuppressLint("ResourceAsColor")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mainremindServiceView = ActivityUtil.inflater(
				R.layout.remind_service_layout, context);
		remindServiceListView = ActivityUtil.inflater(
				R.layout.remind_service_list, context);
		params = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.FILL_PARENT);
		left_out = AnimationUtils.loadAnimation(context, R.anim.left_out);
		left_in = AnimationUtils.loadAnimation(context, R.anim.left_in);
		right_in = AnimationUtils.loadAnimation(context, R.anim.right_in);
		right_out = AnimationUtils.loadAnimation(context, R.anim.right_out);
		setContentView(mainremindServiceView);
		// currentView records which layer is showing, so onBackPressed can decide whether to slide
		// back or finish.
		currentView = mainremindServiceView;
		addContentView(remindServiceListView, params);
		remindServiceListView.setVisibility(View.GONE);
		// The form's back arrow goes through onBackPressed, so it gets the same slide-back and
		// refresh as the hardware key.
		remindServiceListView.findViewById(R.id.iv_back).setOnClickListener(
				new OnClickListener() {
					@Override
					public void onClick(View v) {
						onBackPressed();
					}
				});
		remindServiceListView.findViewById(R.id.topbar_relative_id)
				.setBackgroundResource(R.color.dsagreen);
		((TextView) (remindServiceListView.findViewById(R.id.tv_title)))
				.setText("提醒设置");

		service = new RemindService(this.context);
		mia_service = new MiaLogService(context);
		flow_service = new FlowService(context);
		localChoseFunc = new LocaleChoseFunc(this);

		// CycleInterpolator(3) makes the 0–15 degree rotation swing three times within each 2000
		// ms run; the run starts after 4000 ms and repeats forever.
		CycleInterpolator interpolator = new CycleInterpolator(3);
		// 抖动动画
		animation = new RotateAnimation(0, 15, RotateAnimation.RELATIVE_TO_SELF, 0.5f, RotateAnimation.RELATIVE_TO_SELF, 0.5f);
		animation.setStartOffset(4000);
		animation.setDuration(2000);
		animation.setRepeatCount(Animation.INFINITE);
		animation.setInterpolator(interpolator);

		// findViewById on the activity searches both added layouts; the plate field and region
		// button are in the form layout.
		edtCarNumber = (EditText) findViewById(R.id.edtCarNumber);
		btnCarNumber = (Button) findViewById(R.id.btnCarNumber);
		topBarFunc = new TopBarFunc(RemindServiceActivity.this, "行车提醒", null);

		edtCarNumber.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
	}

	/**
	 * Tests one character at a time and returns true at the first ASCII a–z letter; empty text
	 * returns false.
	 */
	public boolean hasLowerCase(String text) {
		boolean flag = false;
		for (int i = 0, j = text.length(); i < j; i++) {
			if (LOWER_CHARS.contains(text.substring(i, i + 1))) {
				return true;
			}
		}
		return flag;
	}

	/**
	 * A non-empty value is shown on the region button, saved under "str1" in the "number"
	 * preferences, and marks the region as chosen. An empty value restores the saved region, or
	 * the 归属地 placeholder, and leaves the region unchosen, so submit will refuse.
	 */
	public void setLocal(String value) {
		if (StringUtil.isNotEmpty(value)) {
			btnCarNumber.setText(value);
			prefs = getSharedPreferences("number", MODE_PRIVATE);
			prefs.edit().putString("str1", value).commit();
			isChoseGSD = true;
		} else {
			prefs = getSharedPreferences("number", MODE_PRIVATE);
			String storedValue = prefs.getString("str1", "");
			isChoseGSD = false;
			if (storedValue != null && !"".equals(storedValue)) {
				btnCarNumber.setText(storedValue);
			} else {
				btnCarNumber.setText("归属地");
			}
		}
	}

	// 显示日期
	public void choseDateWithView(final View view) {
		OnDateSetListener mDateSetListener = new OnDateSetListener() {
			public void onDateSet(DatePicker datePicker, int year, int monthOfYear,
					int dayOfMonth) {
				// The fields are overwritten before the check, so a rejected pick still changes
				// mYear, mMonth and mDay, but it does not change the text.
				mYear = year;
				mMonth = monthOfYear;
				mDay = dayOfMonth;
				calendar = Calendar.getInstance();
				int mYear_temp = calendar.get(Calendar.YEAR);
				int mMonth_temp = calendar.get(Calendar.MONTH);
				int mDay_temp = calendar.get(Calendar.DAY_OF_MONTH);
				if (mYear * 10000 + mMonth * 100 + mDay > mYear_temp * 10000
						+ mMonth_temp * 100 + mDay_temp) {
					Toast.makeText(RemindServiceActivity.context, "请输入正确的日期",
							Toast.LENGTH_SHORT).show();
				} else {
					updateDisplay(view);
				}
			}
		};
		TextView text = (TextView) view;
		String dateString = text.getText().toString();
		// Existing text such as "2024-3-5" seeds the dialog. The month is reduced by one to match
		// the picker's zero-based value, and this depends on the year-month-day form written by
		// updateDisplay.
		if (StringUtil.isNotEmpty(dateString)) {
			String[] dates = dateString.split("-");
			mYear = Integer.parseInt(dates[0]);
			mMonth = Integer.parseInt(dates[1]) - 1;
			mDay = Integer.parseInt(dates[2]);
		} else {
			calendar = Calendar.getInstance();
			mYear = calendar.get(Calendar.YEAR);
			mMonth = calendar.get(Calendar.MONTH);
			mDay = calendar.get(Calendar.DAY_OF_MONTH);
		}
		// Guards against a double tap opening two dialogs.
		if (!ActivityUtil.isFastDoubleClick()) {
			new DatePickerDialog(this, mDateSetListener, mYear, mMonth, mDay)
					.show();
		}
	}

	/**
	 * Used for next-due dates: only dates strictly after today are accepted, so today itself is
	 * rejected with the same toast.
	 */
	public void choseDateWithView_next(final View view) {
		OnDateSetListener mDateSetListener = new OnDateSetListener() {
			public void onDateSet(DatePicker datePicker, int year, int monthOfYear,
					int dayOfMonth) {
				mYear = year;
				mMonth = monthOfYear;
				mDay = dayOfMonth;
				calendar = Calendar.getInstance();
				int mYear_temp = calendar.get(Calendar.YEAR);
				int mMonth_temp = calendar.get(Calendar.MONTH);
				int mDay_temp = calendar.get(Calendar.DAY_OF_MONTH);
				if (mYear * 10000 + mMonth * 100 + mDay <= mYear_temp * 10000
						+ mMonth_temp * 100 + mDay_temp) {
					Toast.makeText(RemindServiceActivity.context, "请输入正确的日期",
							Toast.LENGTH_SHORT).show();
				} else {
					updateDisplay(view);
				}
			}
		};
		TextView text = (TextView) view;
		String dateString = text.getText().toString();
		if (StringUtil.isNotEmpty(dateString)) {
			String[] dates = dateString.split("-");
			mYear = Integer.parseInt(dates[0]);
			mMonth = Integer.parseInt(dates[1]) - 1;
			mDay = Integer.parseInt(dates[2]);
		} else {
			calendar = Calendar.getInstance();
			mYear = calendar.get(Calendar.YEAR);
			mMonth = calendar.get(Calendar.MONTH);
			mDay = calendar.get(Calendar.DAY_OF_MONTH);
		}
		if (!ActivityUtil.isFastDoubleClick()) {
			new DatePickerDialog(this, mDateSetListener, mYear, mMonth, mDay)
					.show();
		}
	}

	/**
	 * Writes the date without zero padding and adds one back to the month, e.g. mMonth 2, mDay 5
	 * gives "2024-3-5".
	 */
	private void updateDisplay(View view) {
		TextView mDateDisplay = (TextView) view;
		mDateDisplay.setText(new StringBuilder().append(mYear).append("-")
				.append((mMonth + 1)).append("-").append(mDay));
	}

	// 开始抖动动画
	private void startShakeAnimation(View v,boolean isStart){
		v.setAnimation(animation);
		if (isStart) {
			animation.start();
		}else{
			v.clearAnimation();
		}
	}
	
	Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			// arg1 carries the record id and arg2 the slot index; the bean is read before the
			// delete so its dates are still available for cancelling its alarms.
			switch (msg.what) {
			case MSG_WHAT_DELETE:
				RemindServiceBean bean = service.queryRemindServiceBeanById(msg.arg1);
				service.deleteRemindServiceBean(msg.arg1);
				myCarViews.get(msg.arg2).setDisplay(false);
				myCarViews.get(msg.arg2).setHas(false);// 设置控件为未占用位置
				setRemindNotification(bean,true,true);
				break;
			// These two messages only sync the toggle button text and isEdit with the edit mode
			// the slot views report.
			case MSG_WHAT_SUBMIT:
				isEdit = false;
				txtvedit.setText("完成");
				break;
			case MSG_WHAT_EDIT:
				isEdit = true;
				txtvedit.setText("编辑");
				break;
			default:
				break;
			}
		}
	};

	/**
	 * Uppercases the typed plate, then needs both a plate and a chosen region. The stored plate is
	 * the region text followed by the typed part, e.g. "京" + "A12345".
	 */
	public void remind_service_list_submit(View view) {
		isCommit = false;// 默认未添加或修改为完成状态
		String typed = edtCarNumber.getText().toString();
		if (hasLowerCase(typed)) {
			edtCarNumber.setText(typed.toUpperCase());
		}
		String carNumberString = edtCarNumber.getText()
				.toString();
		if (StringUtil.isNotEmpty(carNumberString) && isChoseGSD) {
			RemindServiceBean bean = new RemindServiceBean();
			bean.setCarNumber(btnCarNumber.getText() + carNumberString);
			bean.setPreBX(pre_bx.getText().toString());// 保险
			bean.setNextBX(next_bx.getText().toString());
			bean.setPreBY(pre_by.getText().toString());// 保养
			bean.setNextBY(next_by.getText().toString());
			bean.setPreYC(pre_yc.getText().toString());// 验车
			bean.setNextYC(next_yc.getText().toString());
			// Copying the id makes the update target the same row. Re-registering with isUpdate
			// true cancels each old alarm before setting the new one.
			if (isUpdate && updatebean != null) {
				bean.set_id(updatebean.get_id());
				if (service.updateRemindServiceBean(bean)) {
					Toast.makeText(context, "更新成功", Toast.LENGTH_SHORT).show();
					isCommit = true;// 设置已经添加或修改为完成状态
					
					setRemindNotification(bean,false,true);// 根据车牌更新提醒
					
				}

			} else {
				isAdded = service.insertRemindServiceBean(bean);
				final String carNum = bean.getCarNumber();
				if (isAdded) {
					// The network post runs off the UI thread; the city comes from shared
					// preferences and is "" if unset.
					new Thread(new Runnable() {
						@Override
						public void run() {
							List<NameValuePair> params = new ArrayList<NameValuePair>();
							params.add(new BasicNameValuePair("platForm", "1"));
							params.add(new BasicNameValuePair("carNum", carNum));
							params.add(new BasicNameValuePair("customerSource",
									"04"));
							params.add(new BasicNameValuePair("cityName",
									MeYaComApplication.sharePreferences
											.getString(MainActivity.CITY, "")));
							
							HttpUtil.postClientData(
									params,
									HttpUtil.BASE_URL
											+ getResources().getString(
													R.string.remind));
						}
					}).start();
					Toast.makeText(context, "添加成功", Toast.LENGTH_SHORT).show();
					
					MiaLog miaLogs = new MiaLog();
					miaLogs.setLogtype(MiaLogService.LogType.get("XCTXRZ"));
					String time = format.format(new Date());
					miaLogs.setTime(time);
					String region = btnCarNumber.getText().toString();
					String number = edtCarNumber.getText().toString();
					String plate = region + number;
					// No log entry is written when the combined text is just the placeholder.
					if (!plate.equals("归属地")) {
						miaLogs.setContent("用户车牌号" + plate + "新增了行车提醒");
						miaLogs.setEvent("行车提醒");
						mia_service.insert(miaLogs);
					}
					
					// The new bean has no id until it is read back by plate, and alarm request
					// codes are built from that id, so this must run before setRemindNotification.
					bean.set_id(service.queryRemindServiceBeanByName(carNum).get_id());// 提醒以新行的id为标识
					setRemindNotification(bean,false,false);
					// After an insert the form switches to update mode on the new row, so a
					// repeated submit updates that row instead of inserting another one.
					isUpdate = true;// 设置首次添加为修改状态
					isCommit = true;// 设置已经添加或修改为完成状态
					updatebean = service.queryRemindServiceBeanByName(bean
							.getCarNumber());
					onBackPressed();
				} else {
					// On failure only a log line is written and the form stays open.
					Log.e("insertRemindServiceBean", "失败");
				}
			}
		} else {
			Toast.makeText(context, "请填写您的车牌号", Toast.LENGTH_SHORT).show();
		}
	}
	
	/**
	 * notificationId is the PendingIntent request code, and FLAG_UPDATE_CURRENT replaces the
	 * extras of a matching one. time is an offset from now, not an absolute moment. Cancel mode
	 * only cancels; otherwise the alarm is cancelled first when updating and then set with
	 * RTC_WAKEUP at now + time.
	 */
	private void setReminder(long time, int notificationId,Intent intent,boolean iscancel,boolean isUpdate) {

		AlarmManager alarmManager = (AlarmManager) context.getSystemService(ALARM_SERVICE);
		PendingIntent pendingIntent = PendingIntent.getBroadcast(context,notificationId,new Intent(intent), PendingIntent.FLAG_UPDATE_CURRENT);
		if (iscancel) {
			alarmManager.cancel(pendingIntent);
		}else {
			if (isUpdate) {
				alarmManager.cancel(pendingIntent);
			}
			Calendar calendar = Calendar.getInstance();
			alarmManager.set(AlarmManager.RTC_WAKEUP,calendar.getTimeInMillis()+time, pendingIntent);
		}
	}
	
	/**
	 * Only non-empty next-due dates get alarms; previous dates are never scheduled.
	 * setNotification takes isUpdate before isCancel, which is the reverse of this method's order.
	 */
	public void setRemindNotification(RemindServiceBean bean,boolean iscancel,boolean isUpdate){
		String nextby = bean.getNextBY();
		String nextbx = bean.getNextBX();
		String nextyc = bean.getNextYC();
		if (StringUtil.isNotEmpty(nextby)) {
			setNotification(formatTime(nextby), "BY", bean.getCarNumber(), isUpdate, iscancel,bean.get_id());
		}
		if (StringUtil.isNotEmpty(nextbx)) {
			setNotification(formatTime(nextbx), "BX", bean.getCarNumber(), isUpdate, iscancel,bean.get_id());
		}
		if (StringUtil.isNotEmpty(nextyc)) {
			setNotification(formatTime(nextyc), "YC", bean.getCarNumber(), isUpdate, iscancel,bean.get_id());
		}
	}
	
	@SuppressLint("SimpleDateFormat")
	public long formatTime(String time){
		long needday = 0;
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
		Date date = null;
		try {
			date = format.parse(time);
		} catch (ParseException e) {
			// 捕获异常
			e.printStackTrace();
		}
		// Adds 36000000 ms (10 hours) to target 10:00 on the due day and subtracts now. For
		// example, at 15:00 with the due date tomorrow: 24h + 10h - 15h = 19h. A date already past
		// gives a negative value.
		needday = date.getTime() + 36000000L - System.currentTimeMillis();
		return needday;
	}
	
	// 设置提醒消息
	// 参数(提醒时间,提醒类型,车牌号)
	public void setNotification(long date, String action,String number,boolean isUpdate,Boolean isCancel,int id){
			
		try {
			if (action.equals("BY")) {
				type_state = BY;// 保养-类型标记值初始化
				action = "com.beldadex.BAOYANGTIXING";
			}else if(action.equals("YC")){
				action = "com.beldadex.YANCHETIXING";
				type_state = YC;// 验车-类型标记值初始化
			}else if (action.equals("BX")) {
				action = "com.beldadex.BAOXIANTIXING";
				type_state = BX;// 保险-类型标记值初始化
			}
			Intent intent = new Intent(action);
			intent.putExtra(ReminderReceiver.NUMBER, number);//放入车牌号
			intent.putExtra(ReminderReceiver.CARID, id);
			// A past due time is clamped to zero, so the due-day alarm fires immediately.
			if (date <= 0 ) {
				date = 0l;
			}
			// A single intent is reused, so TX_STATE and IDENTIFY are overwritten in each case
			// before setReminder copies it.
			for (int i = 1; i < 5; i++) {
				switch (i) {
				case 1:
					intent.putExtra(ReminderReceiver.TX_STATE, 1);//放入提醒类型
					// Example request code for id 3, type BY: 46579806 + 3 + 231984132 =
					// 278563941.
					intent.putExtra(IDENTIFY, identify_one + id + type_state);
					if (date>2592000000L) {
						intent.putExtra(ReminderReceiver.TX_STATE, 1);
						setReminder(date-2592000000L,identify_one + id + type_state,intent,isCancel,isUpdate);// 一月前的提醒通知
					}
					break;
				case 2:
					intent.putExtra(ReminderReceiver.TX_STATE, 2);
					intent.putExtra(IDENTIFY, identify_two + id + type_state);
					if (date>604800000L) {
						intent.putExtra(ReminderReceiver.TX_STATE, 2);
						setReminder(date-604800000L,identify_two + id + type_state,intent,isCancel,isUpdate);// 一周前的提醒通知
					}
					break;
				case 3:
					intent.putExtra(ReminderReceiver.TX_STATE, 3);
					intent.putExtra(IDENTIFY, id + identify_three + type_state);
					if (date>259200000L) {
						intent.putExtra(ReminderReceiver.TX_STATE, 3);
						setReminder(date-259200000L,id + identify_three + type_state,intent,isCancel,isUpdate);// 三天前的提醒通知
					}
					break;
				case 4:
					intent.putExtra(ReminderReceiver.TX_STATE, 4);
					intent.putExtra(IDENTIFY, id + identify_four + type_state);
					// This alarm has no lead check, so it is always set or cancelled.
					setReminder(date, id + identify_four + type_state, intent,isCancel,isUpdate);// 当天的提醒通知
					break;
				default:
					break;
				}
			}
		} catch (Exception e) {
		// 捕获异常
		e.printStackTrace();
		}
	
	}

	@Override
	protected void onStart() {
		// Runs on every return to the activity: the slot list, listeners and form field references
		// are rebuilt, and then the slots are refreshed.
		myCarViews = new ArrayList<MyCarView>();
		myCarViews.add((MyCarView)mainremindServiceView.findViewById(R.id.remind_service_one));
		myCarViews.add((MyCarView)mainremindServiceView.findViewById(R.id.remind_service_two));
		myCarViews.add((MyCarView)mainremindServiceView.findViewById(R.id.remind_service_three));
		myCarViews.add((MyCarView)mainremindServiceView.findViewById(R.id.remind_service_four));

		for (int i = 0; i < myCarViews.size(); i++) {
			myCarViews.get(i).setOnClickListener(this);
			myCarViews.get(i).setHandler(handler);
		}

		txtvedit = (Button) mainremindServiceView.findViewById(R.id.txtvedit);
		txtvedit.setVisibility(View.VISIBLE);
		// Toggles the delete controls on all four slots and flips the button text with isEdit.
		txtvedit.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (isEdit) {
					for (int i = 0; i < myCarViews.size(); i++) {
						myCarViews.get(i).setDisplay(true);
					}
					txtvedit.setText("完成");
					isEdit = false;
				}else {
					for (int i = 0; i < myCarViews.size(); i++) {
						myCarViews.get(i).setDisplay(false);
					}
					txtvedit.setText("编辑");
					isEdit = true;
				}
			}
		});
		pre_bx = (TextView) remindServiceListView.findViewById(R.id.pre_bx);
		next_bx = (TextView) remindServiceListView.findViewById(R.id.next_bx);
		pre_by = (TextView) remindServiceListView.findViewById(R.id.pre_by);
		next_by = (TextView) remindServiceListView.findViewById(R.id.next_by);
		pre_yc = (TextView) remindServiceListView.findViewById(R.id.pre_yc);
		next_yc = (TextView) remindServiceListView.findViewById(R.id.next_yc);
		updateMainRemindServiceView();
		super.onStart();
	}

	@Override
	protected void onResume() {
		
		super.onResume();

	}

	// 更新首页
	public void updateMainRemindServiceView() {
		// Reloads only after an insert or while in update mode. The first count slots are filled
		// in query order and the rest are marked empty; with more than four records only four
		// appear. An empty result leaves the slots unchanged.
		if (isAdded || isUpdate) {
			data = service.queryRemindServiceData();
			if (null != data && data.size() > 0) {
				int count = data.size();
				for (int i = 0; i < myCarViews.size(); i++) {
					if (count > i) {
						myCarViews.get(i).setHas(true);// 设置控件为占用位置
						myCarViews.get(i).setI(i);
						myCarViews.get(i).setCarNumber(data.get(i).getCarNumber());
						myCarViews.get(i).setId(data.get(i).get_id());
					} else {
						myCarViews.get(i).setHas(false);// 设置控件为未占用位置
						
					}
				}
			}
			isAdded = false;
		}
	}

	// 添加车牌 修改信息
	public void addRemindServiceListView() {
		for (int i = 0; i < myCarViews.size(); i++) {
			myCarViews.get(i).setDisplay(false);
		}
		txtvedit.setText("编辑");
		isEdit = true;
		mainremindServiceView.setVisibility(View.GONE);
		remindServiceListView.setVisibility(View.VISIBLE);
		mainremindServiceView.startAnimation(left_out);
		remindServiceListView.startAnimation(right_in);
		currentView = remindServiceListView;
		if (updatebean != null) {
			updateRemindServiceListView();
		} else {
			cleanRemindServiceListView();
		}
	}

	public void updateRemindServiceListView() {
		// Splits the stored plate into its first character for the region button and the rest for
		// the text field, undoing the join done in submit.
		btnCarNumber.setText(updatebean.getCarNumber().substring(0, 1));
		edtCarNumber.setText(updatebean.getCarNumber().substring(1));
		pre_bx.setText(updatebean.getPreBX());
		next_bx.setText(updatebean.getNextBX());
		pre_by.setText(updatebean.getPreBY());
		next_by.setText(updatebean.getNextBY());
		pre_yc.setText(updatebean.getPreYC());
		next_yc.setText(updatebean.getNextYC());
	}

	public void cleanRemindServiceListView() {
		btnCarNumber.setText("归属地");
		edtCarNumber.setText("");
		pre_bx.setText("");
		next_bx.setText("");
		pre_by.setText("");
		next_by.setText("");
		pre_yc.setText("");
		next_yc.setText("");
	}

	// 初始化本地
	public void btnCarNumberClick(View view) {
		localChoseFunc.VisibileView();
	}

	

	// 按键返回
	@Override
	public void onBackPressed() {
		if (localChoseFunc.isVisibile()) {
			localChoseFunc.removeView("");
		} else if (currentView == remindServiceListView) {
			mainremindServiceView.setVisibility(View.VISIBLE);
			remindServiceListView.setVisibility(View.GONE);
			mainremindServiceView.startAnimation(left_in);
			remindServiceListView.startAnimation(right_out);
			currentView = mainremindServiceView;
			if (isCommit) {// 更新首页
				updateMainRemindServiceView();
			}
		} else if (currentView == mainremindServiceView) {
			super.onBackPressed();
		}
	}
	
	@Override
	public void onClick(View view) {
		// An occupied slot opens its record for editing. An empty slot logs the visit and a flow
		// record, then resets to new-entry mode. Either way the form opens.
		isCommit = false;// 默认未添加或修改为完成状态
		for (int i = 0; i < myCarViews.size(); i++) {
			if (view == myCarViews.get(i)) {
				if (myCarViews.get(i).isHas()) {
					isUpdate = true;
					isChoseGSD = true;
					// Guards against a slot marked occupied that has no matching entry in data.
					if (data.size()>i) {
						updatebean = data.get(i);
					}
				}else {
					MiaLog miaLog = new MiaLog();
					miaLog.setLogtype(MiaLogService.LogType.get("XCTXRZ"));
					String time = format.format(new Date());
					miaLog.setTime(time);
					String region = btnCarNumber.getText().toString();
					String number = edtCarNumber.getText().toString();
					String plate = region + number;
					if (!plate.equals("归属地")) {
						miaLog.setContent("用户车牌号" + plate + "新增了行车提醒");
						miaLog.setEvent("行车提醒");
						mia_service.insert(miaLog);
					}
					Flow flow = new Flow();
					flow.setChannel1("服务中心");
					flow.setChannel2("行车提醒");
					flow.setEventTime(time);
					flow_service.insert(flow);
					isChoseGSD = false;
					isUpdate = false;
					updatebean = null;
				}
				addRemindServiceListView();
			}
		}

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The hardware back key clears the saved region before normal handling, so the next visit
		// starts at the placeholder.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			prefs = getSharedPreferences("number", MODE_PRIVATE);
			prefs.edit().putString("str1", "").commit();
			return super.onKeyDown(keyCode, event);
		}
		return super.onKeyDown(keyCode, event);
	}

}
