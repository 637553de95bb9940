/*
 * Shows a driver's profile form, fills it from the locally stored user info, lets the driver pick
 * a sex and choose a vehicle type and length from server lists shown in dialogs, then checks the
 * input and posts it. onCreate reads the "tags" mode, builds two grids, requests the car lists
 * (stored, then loaded into the grids) and fills the form. Grid picks store keys in fields, and
 * sex clicks write into userDetail. Saving checks the network, then verification copies the form
 * into fields and savePersonInfo posts them. On success it writes the same values into userDetail
 * and stores the whole entity; the exit route depends on tags.
 */
package com.dramevik.driver.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkError;
import com.android.volley.NoConnectionError;
import com.android.volley.ParseError;
import com.android.volley.Request.Method;
import com.android.volley.Response;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.dramevik.driver.BaseActivity;
import com.dramevik.driver.MyApplication;
import com.dramevik.driver.R;
import com.dramevik.truck.entity.CarInfoEntity;
import com.dramevik.truck.entity.UserInfoEntity;
import com.dramevik.truck.parser.CarInfoParser;
import com.dramevik.truck.parser.UpdatePersInfoParser;
import com.dramevik.truck.tools.Tools;
import com.dramevik.truck.util.BindView;
import com.dramevik.truck.util.NormalNetworkRequest;
import com.dramevik.truck.util.SharePerUtils;
import com.dramevik.truck.util.ToastUtils;
import com.dramevik.truck.util.UrlConstant;
import com.dramevik.truck.util.UtilsLog;
import com.dramevik.truck.view.WithDelImgEditText;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * @desc 查看个人资料完善资料
 **/
public class ModifyPersInfoAct extends BaseActivity {
    private Context mContext;

    /**
     * Serves as both the log tag and the request-queue tag that onStop cancels by.
     */
    private String TAG = "ModifyPersInfoAct";

    @BindView(id = R.id.c_name_et)
    private WithDelImgEditText userNameEt;// 姓名
    @BindView(id = R.id.c_shenfen_et)
    private WithDelImgEditText shenFenEt;// 身份证号码
    @BindView(id = R.id.c_carhao_et)
    private WithDelImgEditText carHaoEt; // 车牌号

    @BindView(id = R.id.c_cartype_tv)
    private TextView carTypeTv;// 车型
    @BindView(id = R.id.c_carlong_tv)
    private TextView carLongTv; // 车长

    @BindView(id = R.id.c_man_iv)
    private ImageView manIv; // 选择男
    @BindView(id = R.id.c_woman_iv)
    private ImageView womenIv; // 选择女

    @BindView(id = R.id.save_mod_info_bt, click = true)
    private Button saveInfoBn; // 保存

    @BindView(id = R.id.back_view, click = true)
    private RelativeLayout mGlobalBackView;// 返回键

    @BindView(id = R.id.c_man_ll, click = true)
    private LinearLayout manLL;// 男性布局
    @BindView(id = R.id.c_woman_ll, click = true)
    private LinearLayout womenLL;// 女性布局
    @BindView(id = R.id.c_cartype_ll, click = true)
    private LinearLayout carTypeLL;// 车型布局
    @BindView(id = R.id.c_carlong_ll, click = true)
    private LinearLayout carLongLL;// 车长布局

    /**
     * initData always leaves this non-null. The sex clicks and the save handler write into it
     * before the whole userInfoEntity is stored.
     */
    private UserInfoEntity.UserDetail userDetail;
    private UserInfoEntity userInfoEntity;

    private String tag; // 区分车型和车长
    /**
     * Read from the "tags" intent extra: "1" means completing a profile and leaving to the home
     * screen, while any other value means editing and returning RESULT_OK.
     */
    private String tags; // 区分完善资料和修改资料

    /**
     * verification fills these from the form, and the request body and success handler read them.
     * The two _key fields instead come from the stored profile or a grid pick, and they are what
     * the server receives for type and length.
     */
    private String userName, sex, idCard, plate, car_model, car_length, car_model_key, car_length_key;

    /**
     * Each grid lives in its own inflated view, shown inside a dialog built on first use.
     */
    private GridView mTruckTypeGridView;// 车型网格
    private GridView mTruckLenGridView;// 车长网格
    private AlertDialog mTruckTypeDialog;
    private AlertDialog mTruckLenDialog;

    View mTruckView; // 车型布局
    View mTruckLenView; // 车长布局

    private CarInfoEntity carInfoEntity;

    @Override
    public void setRootView() {
        super.setRootView();
        setContentView(R.layout.act_modify_person_info);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;
        // tags is dereferenced with equals in initView, backView and after saving, so the caller
        // must put this extra.
        tags = getIntent().getStringExtra("tags");
        // initView runs first so both grids exist when the car-list response sets their adapters.
        // The request goes through Volley's queue, so initData fills the form before that response
        // arrives.
        initView();
        getCarInfo();
        initData();
    }

    private void initView() {
        if (tags.equals("1")) {
            setTitle("完善个人资料");
        } else {
            setTitle("修改个人资料");
        }
        mGlobalBackView.setVisibility(View.VISIBLE);
        LayoutInflater mInflater = LayoutInflater.from(mContext);
        // The same layout is inflated twice so each dialog gets its own view tree. One shared
        // listener then tells the two grids apart by reference.
        mTruckView = mInflater.inflate(R.layout.gallery_view, null);
        mTruckTypeGridView = (GridView) mTruckView.findViewById(R.id.mygridview);
        // A transparent selector means a tapped cell shows no highlight.
        mTruckTypeGridView.setSelector(new ColorDrawable(Color.TRANSPARENT));

        mTruckLenView = mInflater.inflate(R.layout.gallery_view, null);
        mTruckLenGridView = (GridView) mTruckLenView.findViewById(R.id.mygridview);
        mTruckTypeGridView.setOnItemClickListener(mGridItemListener);
        mTruckLenGridView.setSelector(new ColorDrawable(Color.TRANSPARENT));
        mTruckLenGridView.setOnItemClickListener(mGridItemListener);
    }


    /**
     * 初始化个人资料
     */
    private void initData() {
        // When the stored entity, its data or its sex is missing, both sex boxes are left
        // unchecked.
        userInfoEntity = SharePerUtils.getUserInfo(mContext);
        if (userInfoEntity == null) {
            setDefaultInfo();
        } else {
            userDetail = userInfoEntity.data;
            if (userDetail == null) {
                setDefaultInfo();
            } else {
                if (!TextUtils.isEmpty(userDetail.name)) {
                    userNameEt.setText(userDetail.name);
                }
                if (!TextUtils.isEmpty(userDetail.sex)) {
                    // "0" checks neither box, "1" checks male, and any other non-empty value
                    // (onClickListener writes "2") checks female.
                    if (userDetail.sex.equals("0")) {
                        manIv.setBackgroundResource(R.drawable.check_off_btn);
                        womenIv.setBackgroundResource(R.drawable.check_off_btn);
                    } else if (userDetail.sex.equals("1")) {//男
                        manIv.setBackgroundResource(R.drawable.check_on_btn);
                        womenIv.setBackgroundResource(R.drawable.check_off_btn);
                    } else {
                        manIv.setBackgroundResource(R.drawable.check_off_btn);
                        womenIv.setBackgroundResource(R.drawable.check_on_btn);
                    }
                } else {
                    setDefaultInfo();
                }
                if (!TextUtils.isEmpty(userDetail.idCard)) {
                    shenFenEt.setText(userDetail.idCard);
                }
                if (!TextUtils.isEmpty(userDetail.plate)) {
                    carHaoEt.setText(userDetail.plate);
                }
                // car_model and car_length must be non-null here because .value is read directly.
                // The key is kept so saving without a new pick resends it.
                if (!TextUtils.isEmpty(userDetail.car_model.value)) {
                    carTypeTv.setText(userDetail.car_model.value);
                    carTypeTv.setTextColor(Color.parseColor("#101010"));
                    car_model_key = userDetail.car_model.key;
                }
                if (!TextUtils.isEmpty(userDetail.car_length.value)) {
                    // Example: a stored "9.6" is shown as "9.6米", while "9.6米" is shown unchanged.
                    // Either way the label ends with the unit, as a grid pick does.
                    if (userDetail.car_length.value.contains("米")) {
                        carLongTv.setText(userDetail.car_length.value + "");
                    } else {// 补上单位
                        carLongTv.setText(userDetail.car_length.value + "米");
                    }
                    carLongTv.setTextColor(Color.parseColor("#101010"));
                    car_length_key = userDetail.car_length.key;
                }
            }
        }
        if (userDetail == null) {// 尚无本地资料：新建一份，保存成功后写入
            userInfoEntity = new UserInfoEntity();
            userDetail = userInfoEntity.data = new UserInfoEntity.UserDetail();
            userDetail.sex = "";
            userDetail.car_model = new UserInfoEntity.BaseValue();
            userDetail.car_length = new UserInfoEntity.BaseValue();
        }
    }

    private void setDefaultInfo() {
        manIv.setBackgroundResource(R.drawable.check_off_btn);
        womenIv.setBackgroundResource(R.drawable.check_off_btn);
    }


    /**
     * 界面元素和数据的合法性
     */
    private void verification() {
        // Reads every input into fields and checks them in order. The first failure shows a toast
        // and stops; only when all checks pass is savePersonInfo called.
        userName = userNameEt.getText().toString().trim();

        if (userInfoEntity == null) {
            sex = "";
        } else {
            // sex comes from the entity that initData or the sex clicks set, and it is "" when
            // nothing was chosen. The checks below do not cover it.
            sex = userInfoEntity.data.sex;
        }
        idCard = shenFenEt.getText().toString().trim();
        plate = carHaoEt.getText().toString().trim();
        car_model = carTypeTv.getText().toString().trim();
        car_length = carLongTv.getText().toString().trim();

        if (TextUtils.isEmpty(userName)) {
            ToastUtils.toast(mContext, "您还有姓名未填写，请填写完毕再保存！");
        } else if (userName.length() > 5) {
            ToastUtils.toast(mContext, "司机真实姓名最大长度为5个字符！");
        } else if (TextUtils.isEmpty(idCard)) {
            ToastUtils.toast(mContext, "您还有身份证号码未填写，请填写完毕再保存！");
        } else if (idCard.length() != 15 && idCard.length() != 18) {
            ToastUtils.toast(mContext, "请输入15位或18位的身份证号码");
        } else if (TextUtils.isEmpty(plate)) {
            ToastUtils.toast(mContext, "您还有车牌号未填写，请填写完毕再保存！");
        } else if (TextUtils.isEmpty(car_model) || carTypeTv.getText().toString().trim().equals("请选择车型")) {
            ToastUtils.toast(mContext, "您还有车型未填写，请填写完毕再保存！");
        } else if (TextUtils.isEmpty(car_length) || carLongTv.getText().toString().trim().equals("请选择车长")) {
            ToastUtils.toast(mContext, "您还有车长未填写，请填写完毕再保存！");
        } else {
            savePersonInfo();
        }

    }


    /**
     * 保存个人信息
     */
    private void savePersonInfo() {
        String url = UrlConstant.BASE_URL + "/user/update";
        // Volley POST. The listener runs on success and the error listener on failure.
        NormalNetworkRequest stringRequest = new NormalNetworkRequest(mContext, Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                UtilsLog.i(TAG, "response:" + response);
                // The dialog is closed before parsing, so it closes whatever the result.
                cancelProgressDialog();
                UpdatePersInfoParser mParser = new UpdatePersInfoParser();
                // The parser returns 1 when parsing succeeds. Status "Y" means the server
                // accepted; otherwise its msg is shown and nothing is stored.
                if (mParser.parser(response) == 1) {
                    if (mParser.entity.status.equals("Y")) {
                        ToastUtils.toast(mContext, "保存信息成功");
                        // 赋值给用户信息
                        userDetail.name = userName;
                        userDetail.sex = sex;
                        userDetail.idCard = idCard;
                        userDetail.status = "1";
                        userDetail.plate = plate;
                        // The displayed value is stored here, including any "米" the length view
                        // added, together with the key sent to the server.
                        userDetail.car_model.value = car_model;
                        userDetail.car_length.value = car_length;
                        userDetail.car_model.key = car_model_key;
                        userDetail.car_length.key = car_length_key;
                        // Persists the whole entity, including the new one initData creates when
                        // no profile was stored.
                        SharePerUtils.SaveUserInfo(mContext, userInfoEntity);
                        // These exits match backView.
                        if (tags.equals("1")) {// 完善个人资料跳转到首页
                            Intent i = new Intent();
                            i.setClass(mContext, HomeMainScreenActivity.class);
                            startActivity(i);
                            finish();
                        } else {
                            setResult(RESULT_OK);
                            finish();
                        }
                    } else {
                        ToastUtils.toast(mContext, mParser.entity.msg);
                    }

                } else {
                    Log.i(TAG, "解析错误");
                    ToastUtils.toast(mContext, "保存数据失败");
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // The error type is only logged; the user sees the same toast for every type.
                if (error instanceof NetworkError) {
                    Log.i(TAG, "NetworkError");
                } else if (error instanceof AuthFailureError) {
                    Log.i(TAG, "AuthFailureError");
                } else if (error instanceof ParseError) {
                    Log.i(TAG, "ParseError");
                } else if (error instanceof NoConnectionError) {
                    Log.i(TAG, "NoConnectionError");
                } else if (error instanceof TimeoutError) {
                    Log.i(TAG, "TimeoutError");
                }
                ToastUtils.toast(mContext, "保存数据失败");
                cancelProgressDialog();
            }
        }, true) {
            @Override
            public Map<String, String> getPostBodyData() {
                // 上传用户信息
                Map<String, String> params = new HashMap<String, String>();
                // For type and length the server gets the keys, not the displayed text.
                params.put("name", userName);
                UtilsLog.i(TAG, "userDetail.name========" + userName);
                params.put("sex", sex);
                params.put("idCard", idCard);
                params.put("car_model", car_model_key);
                params.put("car_length", car_length_key);
                params.put("plate", plate);

                return params;
            }
        };
        // The dialog is shown before the request is queued. Both listeners close it, and so does
        // onStop.
        showProgressDialog();


        //添加请求到请求队列中
        MyApplication.getInstance().addRequest(stringRequest, TAG);
    }

    /**
     * 获取车型车长信息
     */
    private void getCarInfo() {
        // Requests the type and length lists using the default request body.
        String url = UrlConstant.BASE_URL + "/common/car";
        NormalNetworkRequest stringRequest = new NormalNetworkRequest(mContext, Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                UtilsLog.i(TAG, "carInfo------------response:" + response);
                cancelProgressDialog();
                CarInfoParser mParser = new CarInfoParser();
                if (mParser.parser(response) == 1) {//成功
                    if (mParser.entity.status.equals("Y")) {
                        // The lists are saved and then read back, so carInfoEntity is the stored
                        // copy that onClickListener also reloads.
                        SharePerUtils.SaveCarInfo(mContext, mParser.entity);
                        carInfoEntity = SharePerUtils.getCarInfo(mContext);
                        // 车型信息gridView
                        mTruckTypeGridView.setAdapter(new ImageAdapter(mContext, carInfoEntity.data.car_model));
                        // 车长gridView
                        mTruckLenGridView.setAdapter(new ImageAdapter(mContext, carInfoEntity.data.car_length));
                        // This is the same listener that initView already set.
                        mTruckLenGridView.setOnItemClickListener(mGridItemListener);// 点击车长
                    } else {
                        ToastUtils.toast(mContext, mParser.entity.msg);
                    }

                } else {
                    Log.i(TAG, "CarInfo------解析错误");
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (error instanceof NetworkError) {
                    Log.i(TAG, "NetworkError");
                } else if (error instanceof AuthFailureError) {
                    Log.i(TAG, "AuthFailureError");
                } else if (error instanceof ParseError) {
                    Log.i(TAG, "ParseError");
                } else if (error instanceof NoConnectionError) {
                    Log.i(TAG, "NoConnectionError");
                } else if (error instanceof TimeoutError) {
                    Log.i(TAG, "TimeoutError");
                }
                ToastUtils.toast(mContext, "获取数据失败");
                cancelProgressDialog();
            }
        }, true) {
            @Override
            public Map<String, String> getPostBodyData() {
                return super.getPostBodyData();
            }
        };
        showProgressDialog();


        //添加请求到请求队列中
        MyApplication.getInstance().addRequest(stringRequest, TAG);
    }


    /**
     * 点击车型车长列表的监听
     */
    private AdapterView.OnItemClickListener mGridItemListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position,
                                long id) {
            // One listener serves both grids, so it tells them apart by object identity.
            GridView mGridView = (GridView) parent;
            if (mGridView == mTruckLenGridView) {// 车长信息

                // position indexes carInfoEntity's lists, which were reloaded from storage by the
                // click that opened this dialog. "米" is appended as in initData.
                carLongTv.setText(carInfoEntity.data.car_length.get(position).value + "米");
                carLongTv.setTag(carInfoEntity.data.car_length.get(position).key);
                car_length_key = carInfoEntity.data.car_length.get(position).key;
                // The grid is only visible inside its dialog, so the dialog exists by the time of
                // this click.
                mTruckLenDialog.dismiss();
            } else if (mGridView == mTruckTypeGridView) {
                carTypeTv.setText(carInfoEntity.data.car_model.get(position).value);
                carTypeTv.setTag(carInfoEntity.data.car_model.get(position).key);
                car_model_key = carInfoEntity.data.car_model.get(position).key;
                mTruckTypeDialog.dismiss();
            }
        }
    };

    @Override
    public void onClickListener(int id) {
        // Reloaded on every click so the grid listener indexes the stored car lists.
        carInfoEntity = SharePerUtils.getCarInfo(mContext);
        switch (id) {
            case R.id.c_man_ll://选择男
                manIv.setBackgroundResource(R.drawable.check_on_btn);
                womenIv.setBackgroundResource(R.drawable.check_off_btn);
                // initData leaves userDetail set, an empty one when no profile is stored, so the
                // choice is recorded and verification reads it from the entity.
                if (userDetail == null) {
                    return;
                } else {
                    // "1" for male and "2" for female, matching how initData decodes sex.
                    userDetail.sex = "1";
                    manIv.setBackgroundResource(R.drawable.check_on_btn);
                    womenIv.setBackgroundResource(R.drawable.check_off_btn);
                }
                break;
            case R.id.c_woman_ll:
                manIv.setBackgroundResource(R.drawable.check_off_btn);
                womenIv.setBackgroundResource(R.drawable.check_on_btn);
                if (userDetail == null) {
                    return;
                } else {
                    userDetail.sex = "2";
                    manIv.setBackgroundResource(R.drawable.check_off_btn);
                    womenIv.setBackgroundResource(R.drawable.check_on_btn);
                }
                break;
            case R.id.c_cartype_ll://车型
                tag = "1";
                // Each dialog is built once and reused, so each inflated grid view is attached to
                // only one dialog. An Android view can have only one parent.
                if (mTruckTypeDialog == null) {
                    AlertDialog.Builder adb = new AlertDialog.Builder(mContext, AlertDialog.THEME_HOLO_LIGHT);
                    adb.setTitle("请选择需要的车型");
                    adb.setView(mTruckView);
                    mTruckTypeDialog = adb.create();
                }
                mTruckTypeDialog.show();
                break;
            case R.id.c_carlong_ll://车长
                tag = "2";
                if (mTruckLenDialog == null) {
                    AlertDialog.Builder adb = new AlertDialog.Builder(mContext, AlertDialog.THEME_HOLO_LIGHT);
                    adb.setTitle("请选择需要的车长");
                    adb.setView(mTruckLenView);
                    mTruckLenDialog = adb.create();
                }
                mTruckLenDialog.show();
                break;
            case R.id.save_mod_info_bt://保存修改信息
                // The network check comes before validation, so when offline no field messages
                // appear.
                if (!Tools.IsConnectToNetWork(mContext)) {
                    ToastUtils.toast(mContext, "联网异常,请稍后再试");
                    return;
                }
                verification();// 校验后提交服务器
                break;
            case R.id.back_view:
                backView();
                break;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // The back key calls super.onStop and then takes the same exit as the back view.
            super.onStop();
            backView();
        }
        return super.onKeyDown(keyCode, event);
    }

    public void backView() {
        // The edit route returns RESULT_OK, the same result a successful save gives.
        if (tags.equals("1")) {
            Intent intent = new Intent(this, HomeMainScreenActivity.class);
            startActivity(intent);
            finish();
        } else {
            setResult(RESULT_OK);
            finish();
        }
    }


    /**
     * @desc 适配器
     ***/
    public class ImageAdapter extends BaseAdapter {
        /**
         * Simple Adapter for GridView use
         */
        private Context mContext;
        /**
         * The entries this grid shows; getCount is the size of this list.
         */
        private List<UserInfoEntity.BaseValue> mArrayData;

        public ImageAdapter(Context c, List<UserInfoEntity.BaseValue> data) {
            mContext = c;
            mArrayData = data;
        }

        public int getCount() {
            return mArrayData.size();
        }

        /**
         * Returns the position, not the entry. The click listener instead looks entries up in
         * carInfoEntity by position.
         */
        public Object getItem(int position) {
            return position;
        }

        public long getItemId(int position) {
            return position;
        }

        public View getView(int position, View convertView, ViewGroup parent) {
            TextView mText;
            // A view is created only when none is recycled; the text is set on either, so a
            // recycled convertView shows this position's entry.
            if (convertView == null) {
                mText = new TextView(mContext);
                mText.setTextSize(16f);
                mText.setGravity(Gravity.CENTER_HORIZONTAL);
            } else {
                mText = (TextView) convertView;
            }
            // Compares this list by identity with carInfoEntity's current car_length list. Both
            // branches show the entry's value, but the first uses string concatenation, which
            // turns null into "null".
            if (mArrayData == carInfoEntity.data.car_length) {

                mText.setText(mArrayData.get(position).value + "");
            } else {
                mText.setText(mArrayData.get(position).value);
            }
            return mText;
        }
    }

    @Override
    protected void onStop() {
        // Cancels every request queued under TAG and closes the progress dialog, so no response
        // handler runs after the screen stops.
        super.onStop();
        cancelProgressDialog();
        MyApplication.getInstance().cancelAllRequests(TAG);
    }
}
