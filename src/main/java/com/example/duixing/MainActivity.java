/*
 * Computes the pointing angles toward a satellite (azimuth, polarization and elevation) from a
 * ground longitude, a ground latitude and a satellite longitude typed into three fields, and shows
 * them in three text views. A Baidu LocationClient is created in onCreate and configured once
 * fine-location permission is held, either at once or in onRequestPermissionsResult. It is then
 * started and stopped only by the locate button, which tracks its state in flag. While it runs,
 * MyLocationListener writes each fix into the longitude and latitude fields that the calculate
 * button reads. The drawer opens help dialogs, the options menu switches language by restarting
 * the activity, and the back key needs a second press to exit.
 */
package com.example.duixing;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.os.Vibrator;
import android.support.design.widget.NavigationView;
import android.support.design.widget.Snackbar;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import static java.lang.Math.atan;
import static java.lang.Math.cos;
import static java.lang.Math.pow;
import static java.lang.Math.sin;
import static java.lang.Math.sqrt;
import static java.lang.Math.tan;

public class MainActivity extends AppCompatActivity
        implements NavigationView.OnNavigationItemSelectedListener {
    /**
     * Time in milliseconds of the last back press that showed the exit prompt; starting at 0 makes
     * the first press always prompt, since the current clock is far past 2000.
     */
    private long exitTime = 0;
    public LocationClient mLocationClient;
    /**
     * 0 while the location client is stopped and 1 while it runs; only the locate button reads and
     * flips it, so it must stay in step with start() and stop() calls on mLocationClient.
     */
    public int flag = 0;
    /**
     * fangwei, jihua and yangjiao receive azimuth, polarization and elevation; dingwei receives
     * the multi-line location report.
     */
    private TextView fangwei,jihua,yangjiao,dingwei;
    /**
     * jingdu and weidu hold the ground longitude and latitude, which the location listener
     * overwrites on each fix; wxjingdu holds the satellite longitude and is only typed by the
     * user.
     */
    private EditText jingdu,weidu,wxjingdu;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        //设置工具栏
        final Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // The client is built and its listener attached before the permission check, so whichever
        // path later calls requestLocation finds it ready; nothing starts it here.
        mLocationClient = new LocationClient(getApplicationContext());
        mLocationClient.registerLocationListener(new MyLocationListener());

        //动态获取权限
        List<String> permissionList = new ArrayList<>();

        //抽屉部分布局
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        NavigationView navigationView = findViewById(R.id.nav_view);
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawer.addDrawerListener(toggle);
        toggle.syncState();
        navigationView.setNavigationItemSelectedListener(this);

        //界面文字提示
        Toast.makeText(MainActivity.this,"请点击按钮开启定位\nPress Button To Start Locating",Toast.LENGTH_LONG).show();

        //输入输出控件初始化
        fangwei=findViewById(R.id.fangwei);
        jihua=findViewById(R.id.jihua);
        yangjiao=findViewById(R.id.yangjiao);
        dingwei=findViewById(R.id.dingwei);
        Button jisuan=findViewById(R.id.button);
        Button dw=findViewById(R.id.button1);
        jingdu=findViewById(R.id.jingdu);
        weidu=findViewById(R.id.weidu);
        wxjingdu=findViewById(R.id.wxjingdu);
        final Vibrator vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);  //实例化震动

        //检查是否已获取定位权限
        if(ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION)
                != PackageManager.PERMISSION_GRANTED){
            permissionList.add(Manifest.permission.ACCESS_FINE_LOCATION);
        }
        //申请缺少的权限
        if (!permissionList.isEmpty()){
            String[] permissions = permissionList.toArray(new String[permissionList.size()]);
            // Request code 1 is the only code onRequestPermissionsResult acts on.
            ActivityCompat.requestPermissions(MainActivity.this,permissions,1);
        } else{
            requestLocation();
        }

        //监听事件
        dw.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //提示信息
                if(flag==0){
                    mLocationClient.start();
                    Toast.makeText(MainActivity.this,"定位已开启\nLocating Started",Toast.LENGTH_SHORT).show();
                    flag=1;  //更改标志
                    vibrator.vibrate(50);  //震动（振动时间 毫秒）
                }else{
                    // Stopping also clears the coordinate fields and the report, so a later
                    // calculation cannot silently use a stale fix.
                    mLocationClient.stop();
                    Toast.makeText(MainActivity.this,"定位已关闭\nLocating Stopped",Toast.LENGTH_SHORT).show();
                    jingdu.setText("");
                    weidu.setText("");
                    dingwei.setText("");
                    flag=0;  //更改标志
                    vibrator.vibrate(50);  //震动（振动时间 毫秒）
                }
            }
        });
        //计算
        jisuan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                vibrator.vibrate(50);  //震动（振动时间 毫秒）
                //输入变量
                String Sjingdu=jingdu.getText().toString();
                String Sweidu=weidu.getText().toString();
                String wxSjingdu=wxjingdu.getText().toString();
                // Any of the three fields empty clears all three outputs, so no earlier result
                // stays on screen next to new input.
                if(Sjingdu.equals("")||Sweidu.equals("")||wxSjingdu.equals("")){
                    Toast.makeText(MainActivity.this, "请输入经纬度\nInput Longitude or Latitude", Toast.LENGTH_SHORT).show();
                    fangwei.setText("");
                    jihua.setText("");
                    yangjiao.setText("");
                }else{
                    double jingdu2,weidu2,wxjingdu2;
                    // A field holding only a sign or a dot is no number: it is treated as empty.
                    try{
                        jingdu2=Double.parseDouble(Sjingdu);
                        weidu2=Double.parseDouble(Sweidu);
                        wxjingdu2=Double.parseDouble(wxSjingdu);
                    }catch(NumberFormatException e){
                        Toast.makeText(MainActivity.this, "请输入经纬度\nInput Longitude or Latitude", Toast.LENGTH_SHORT).show();
                        fangwei.setText("");
                        jihua.setText("");
                        yangjiao.setText("");
                        return;
                    }
                    //判断
                    if (jingdu2>180||jingdu2<-180){
                        Snackbar.make(v, "经度错误\nIncorrect Longitude", Snackbar.LENGTH_LONG)
                                .setAction("修改\nChange", new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        jingdu.setText("");
                                        Toast.makeText(MainActivity.this, "已删除错误经度\nIncorrect Value Deleted", Toast.LENGTH_SHORT).show();
                                    }
                                }).show();
                        fangwei.setText("");
                        jihua.setText("");
                        yangjiao.setText("");
                    }else if(weidu2>90||weidu2<-90){
                        Snackbar.make(v, "纬度错误\nIncorrect Latitude", Snackbar.LENGTH_LONG)
                                .setAction("修改\nChange", new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        weidu.setText("");
                                        Toast.makeText(MainActivity.this, "已删除错误纬度\nIncorrect Value Deleted", Toast.LENGTH_SHORT).show();
                                    }
                                }).show();
                        fangwei.setText("");
                        jihua.setText("");
                        yangjiao.setText("");
                    }else if(wxjingdu2>180||wxjingdu2<-180){
                        Snackbar.make(v, "卫星经度错误\nIncorrect Longitude of Satellite", Snackbar.LENGTH_LONG)
                                .setAction("修改\nChange", new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        wxjingdu.setText("");
                                        Toast.makeText(MainActivity.this, "已删除错误卫星经度\nIncorrect Value Deleted", Toast.LENGTH_SHORT).show();
                                    }
                                }).show();
                        fangwei.setText("");
                        jihua.setText("");
                        yangjiao.setText("");
                    }else{
                        //转换
                        jingdu2=(wxjingdu2-jingdu2)*Math.PI/180.0;
                        weidu2=weidu2*Math.PI/180;
                        //计算
                        double fwj=atan(tan(jingdu2)/sin(weidu2))*180/Math.PI;
                        // Same example: sin(-5.5)/tan(40) = -0.0959/0.8391, and jh is about -6.52.
                        double jh=atan(sin(jingdu2)/tan(weidu2))*180/Math.PI;
                        // Same example: cos(-5.5)*cos(40) = 0.7625, minus 0.1513 gives 0.6112,
                        // divided by sqrt(1-0.7625^2) = 0.6470 gives 0.9448, so ya is about 43.37.
                        double ya=atan((cos(jingdu2)*cos(weidu2)-0.1513)/sqrt(1-pow(cos(jingdu2)*cos(weidu2),2)))*180/Math.PI;
                        //输出
                        //四舍五入保留两位 方位角
                        NumberFormat nf1 = NumberFormat.getInstance(Locale.US);
                        nf1.setMaximumFractionDigits(2);//控制保留位数
                        // Rounds to at most two decimals through the formatted text, e.g. -12.3456
                        // becomes "-12.35" and then -12.35. US format keeps the dot that parseDouble
                        // reads, and values here stay within ±90, so no grouping separator appears.
                        fwj=Double.parseDouble(nf1.format(fwj));
                        //四舍五入保留两位 极化角
                        jh=Double.parseDouble(nf1.format(jh));
                        //结果
                        if(weidu2>=0){
                            // Northern hemisphere: the bearing is 180 minus the raw azimuth, e.g.
                            // -8.52 becomes 188.52. The sum is formed after rounding and is not
                            // rounded again.
                            String fwjFinal=""+(180-fwj);
                            fangwei.setText(fwjFinal);
                            //四舍五入保留两位 仰角
                            NumberFormat nf2 = NumberFormat.getInstance(Locale.US);
                            nf2.setMaximumFractionDigits(2);//控制保留位数
                            ya=Double.parseDouble(nf2.format(ya));
                            //结果
                            String jhFinal=""+jh;
                            jihua.setText(jhFinal);
                            String yaFinal=""+ya;
                            yangjiao.setText(yaFinal);
                        }
                        // Southern hemisphere: a positive raw azimuth becomes 360 minus it, e.g.
                        // lat -30 with the same longitudes gives about 10.90 and shows 349.1. A
                        // zero or negative one is shown negated.
                        if(weidu2<0){
                            if(fwj>0){
                                String fwjFinal=""+(360-fwj);
                                fangwei.setText(fwjFinal);
                            }else{
                                fwj=-fwj;
                                String fwjFinal=""+fwj;
                                fangwei.setText(fwjFinal);
                            }
                            //四舍五入保留两位 仰角
                            NumberFormat nf2 = NumberFormat.getInstance(Locale.US);
                            nf2.setMaximumFractionDigits(2);//控制保留位数
                            ya=Double.parseDouble(nf2.format(ya));
                            //结果
                            String jhFinal=""+jh;
                            jihua.setText(jhFinal);
                            String yaFinal=""+ya;
                            yangjiao.setText(yaFinal);
                        }
                    }
                }
            }
        });

    }

    //点击切换语言
    public void changeAppLanguage(Locale locale){

        DisplayMetrics dm = getResources().getDisplayMetrics();
        Configuration configuration = getResources().getConfiguration();
        // setLocale exists from API 17; older devices can only assign the public locale field.
        if (Build.VERSION.SDK_INT>= Build.VERSION_CODES.JELLY_BEAN_MR1){
            configuration.setLocale(locale);
        }else{
            configuration.locale = locale;
        }
        getResources().updateConfiguration(configuration, dm);
        //更新
        Intent intent =new Intent(MainActivity.this,MainActivity.class);
        // CLEAR_TASK finishes this instance, whose onDestroy stops its client, and the new
        // instance reloads resources in the new language. flag and the fields start over in their
        // initial state.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
    }

    //返回键
    @Override
    public void onBackPressed() {
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        // With the drawer open, back only closes it and never reaches the exit prompt.
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        } else {
            super.onBackPressed();
        }
    }
    //双击退出
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key is handled here while the drawer is closed; with it open, super passes the
        // key on to onBackPressed, which closes the drawer.
        if(keyCode == KeyEvent.KEYCODE_BACK && !((DrawerLayout) findViewById(R.id.drawer_layout)).isDrawerOpen(GravityCompat.START)){
            // Returning false after exit() keeps the default back handling from finishing the
            // activity on the first press.
            exit();
            return false;
        }
        return super.onKeyDown(keyCode, event);
    }
    public void exit() {
        // A second back press within 2000 ms of the prompt exits; a later press only shows the
        // prompt again and restarts the window.
        if ((System.currentTimeMillis() - exitTime) > 2000) {
            Toast.makeText(getApplicationContext(), "再按一次退出程序\nPress again to exit the program", Toast.LENGTH_SHORT).show();
            exitTime = System.currentTimeMillis();
        } else {
            finish();
            // The process is ended as well as the activity.
            System.exit(0);
        }
    }

    //创建选项菜单
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.main, menu);
        return true;
    }

    //选项的监听事件
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_language1){
            // Both language items restart the activity; other items fall through to the
            // superclass.
            changeAppLanguage(Locale.ENGLISH);
        }else if (id == R.id.action_language2){
            changeAppLanguage(Locale.CHINESE);
        }
        return super.onOptionsItemSelected(item);
    }

    //左侧抽屉导航项目选项监听
    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        // Handle navigation view item clicks here.
        int id = item.getItemId();

        if (id == R.id.nav_guanyu) {
            //关于
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            // Each drawer item inflates its own layout as the dialog body; the dialog has only a
            // dismissing positive button.
            View v=View.inflate(this,R.layout.guanyu,null);
            TextView tvjieshao=v.findViewById(R.id.textView7);
            builder.setTitle("关于（About）").setIcon(R.drawable.about).setView(v).setPositiveButton("确定(YES)",null).create();
            builder.show();
        }else if (id == R.id.nav_canshu) {
            //参数详解
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            View v=View.inflate(this,R.layout.xiangjie,null);
            TextView tvcs=v.findViewById(R.id.textView11);
            builder.setTitle("参数详解（Parameter Details）").setIcon(R.drawable.canshu).setView(v).setPositiveButton("确定(YES)",null).create();
            builder.show();
        }else if (id == R.id.nav_shiyong) {
            //使用说明
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            View v=View.inflate(this,R.layout.shuoming,null);
            TextView tvsm=v.findViewById(R.id.textView10);
            builder.setTitle("使用说明（Instructions For Use）").setIcon(R.drawable.shuoming).setView(v).setPositiveButton("确定(YES)",null).create();
            builder.show();
        } else if (id == R.id.nav_gongshi) {
            //计算公式
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            View v=View.inflate(this,R.layout.gs,null);
            TextView tvgs=v.findViewById(R.id.textView5);
            ImageView imgv=v.findViewById(R.id.imageView);
            builder.setTitle("计算公式（Calculation Formulas）").setIcon(R.drawable.gongshi).setView(v).setPositiveButton("确定(YES)",null).create();
            builder.show();
        }

        // The drawer closes after any item, and returning true marks the item as handled.
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        drawer.closeDrawer(GravityCompat.START);
        return true;
    }

    //定位
    private void requestLocation(){
        // The client is configured but left stopped; location starts only when the user presses
        // the locate button.
        initLocation();
        mLocationClient.stop();
    }
    private void initLocation(){
        LocationClientOption option = new LocationClientOption();
        // 3000 ms between fixes; address and location description are requested because the
        // listener reports street-level fields.
        option.setScanSpan(3000);
        option.setIsNeedAddress(true);
        option.setIsNeedLocationDescribe(true);
        option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);
        mLocationClient.setLocOption(option);
    }
    //销毁时停止定位
    @Override
    protected void onDestroy(){
        super.onDestroy();
        // Stops the client if the user left it running, so fixes do not keep arriving after the
        // activity is gone.
        mLocationClient.stop();
    }
    //动态获取权限
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode){
            case 1:
                // An empty result array, which can come from an interrupted request, is treated as
                // an error and closes the app, the same as a denial.
                if(grantResults.length>0){
                    for(int result : grantResults){
                        if(result != PackageManager.PERMISSION_GRANTED){
                            Toast.makeText(this,"必须同意此权限才能使用本程序\nYou must agree to this permission to use this program",Toast.LENGTH_LONG).show();
                            finish();
                            return;
                        }
                    }
                    // Reached only when every requested permission was granted.
                    requestLocation();
                }else{
                    Toast.makeText(this,"发生未知错误\nAn unknown error has occurred",Toast.LENGTH_LONG).show();
                    finish();
                }
                break;
            default:
        }
    }

    //链接位置信息
    public class MyLocationListener implements BDLocationListener{
        @Override
        public void onReceiveLocation(BDLocation bdLocation) {
            // Runs on every fix while the client is started, rebuilding the whole report each time
            // rather than appending.
            StringBuilder currentPosition=new StringBuilder();
            currentPosition.append("经度(Longitude)：").append(bdLocation.getLongitude()).append("\n");
            currentPosition.append("纬度(Latitude)：").append(bdLocation.getLatitude()).append("\n");
            currentPosition.append("海拔(Altitude)：").append(bdLocation.getAltitude()).append("m\n");
            currentPosition.append("速度(Speed)：").append(bdLocation.getSpeed()).append("km/h\n");
            currentPosition.append("定位精度(Locating Radius)：").append(bdLocation.getRadius()).append("m\n");
            currentPosition.append("国家(Country)：").append(bdLocation.getCountry()).append("\n");
            currentPosition.append("省(Province)：").append(bdLocation.getProvince()).append("\n");
            currentPosition.append("市(City)：").append(bdLocation.getCity()).append("\n");
            currentPosition.append("区(District)：").append(bdLocation.getDistrict()).append("\n");
            currentPosition.append("街道(Street)：").append(bdLocation.getStreet()).append("\n");
            // Only GPS and network fixes get a label; any other type leaves the label blank and
            // the description follows directly on the same line.
            currentPosition.append("定位方式(Locating Type)：");
            if(bdLocation.getLocType()==BDLocation.TypeGpsLocation){
                currentPosition.append("GPS").append("\n");
            }else if(bdLocation.getLocType()==BDLocation.TypeNetWorkLocation){
                currentPosition.append("网络(NETWORK)").append("\n");
            }
            currentPosition.append("位置描述（Position Description)：").append(bdLocation.getLocationDescribe());
            dingwei.setText(currentPosition);

            // Writing the fix into the input fields means a following calculation uses the current
            // position, and any value typed there is replaced on each fix.
            String longitude = bdLocation.getLongitude()+"";//返回数据类型为double，需转型
            jingdu.setText(longitude);
            String latitude = bdLocation.getLatitude()+"";
            weidu.setText(latitude);
        }
    }

}
