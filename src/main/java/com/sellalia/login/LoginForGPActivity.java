package com.sellalia.login;

import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.FragmentActivity;

import com.sellalia.common.app.QlMobileApp;
import com.sellalia.ui.anxin.login.AnXinLoginForGPActivity;
import com.sellalia.ui.caifu.login.CaiFuLoginForGPActivity;
import com.sellalia.ui.datong.login.DaTongLoginForGPActivity;
import com.sellalia.ui.dongfangcaifu.login.DongFangCaiFuLoginForGPActivity;
import com.sellalia.ui.dongfangcaifuzhengquan.login.DongFangCaiFuZhengQuanLoginForGPActivity;
import com.sellalia.ui.donghai.login.DongHaiLoginForGPActivity;
import com.sellalia.ui.dongwu.DongWuLoginForGPActivity;
import com.sellalia.ui.dongxing.login.DongXingLoginForGPActivity;
import com.sellalia.ui.fangzheng.login.FangZhengLoginForGPActivity;
import com.sellalia.ui.guangzhou.login.GuangZhouLoginForGPActivity;
import com.sellalia.ui.guojin.login.GuoJinLoginForGPActivity;
import com.sellalia.ui.huaan.login.HuaAnLoginForGPActivity;
import com.sellalia.ui.huabao.login.HuaBaoLoginForGPActivity;
import com.sellalia.ui.huafu.login.HuaFuLoginForGPActivity;
import com.sellalia.ui.huarong.login.HuaRongLoginForGPActivity;
import com.sellalia.ui.lianchu.login.LianChuLoginForGPActivity;
import com.sellalia.ui.lianxun.login.LianXunLoginForGPActivity;
import com.sellalia.ui.luzheng.login.LuZhengLoginForGPActivity;
import com.sellalia.ui.minsheng.login.MinShengLoginForGPActivity;
import com.sellalia.ui.pingan.login.PingAnLoginForGPActivity;
import com.sellalia.ui.qlmoni.login.QlMoNiLoginForGPActivity;
import com.sellalia.ui.wanlian.login.WanLianLoginForGPActivity;
import com.sellalia.ui.wukuang.login.WuKuangLoginForGPActivity;
import com.sellalia.ui.xibuetf.login.XiBuEtfLoginForGPActivity;
import com.sellalia.ui.xinan.login.XiNanLoginForGPActivity;
import com.sellalia.ui.zhongshan.login.ZhongShanLoginForGPActivity;
import com.sellalia.ui.zhongtai.login.ZhongTaiLoginForGPActivity;
import com.sellalia.ui.zhongxin.login.ZhongXingLoginForGPActivity;
import com.sellalia.ui.zhongxinjiantou.login.ZhongXinJianTouLoginForGPActivity;
import com.sellalia.ui.zhongyuang.login.ZhongYuanLoginForGPActivity;

public class LoginForGPActivity extends FragmentActivity{

    private void startLoginActivity(Intent intent, Class<?> tClass){
        intent.setClass(this,tClass);
        startActivityForResult(intent,1);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        setResult(resultCode);
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        if(intent==null){
            intent = new Intent();
        }
        int type = QlMobileApp.getInstance().mConfigInfo.getBrokerId();
        if (type == 50) {
            startLoginActivity(intent,MinShengLoginForGPActivity.class);
        } else if (type == 75) {
            startLoginActivity(intent,HuaRongLoginForGPActivity.class);
        } else if (type == 52) {
            startLoginActivity(intent,GuoJinLoginForGPActivity.class);
        } else if (type == 64) {
            startLoginActivity(intent,GuangZhouLoginForGPActivity.class);
        } else if (type == 99) {
            startLoginActivity(intent,WuKuangLoginForGPActivity.class);
        } else if (type == 9) {
            startLoginActivity(intent,ZhongXinJianTouLoginForGPActivity.class);
        } else if (type == 11) {
            startLoginActivity(intent,ZhongTaiLoginForGPActivity.class);
        } else if (type == 214) {
            startLoginActivity(intent,XiBuEtfLoginForGPActivity.class);
        } else if (type == 49) {
            startLoginActivity(intent,HuaAnLoginForGPActivity.class);
        } else if (type == 78) {
            startLoginActivity(intent,LianXunLoginForGPActivity.class);
        } else if (type == 34) {
            startLoginActivity(intent, DongXingLoginForGPActivity.class);
        } else if (type == 45) {
            startLoginActivity(intent, XiNanLoginForGPActivity.class);
        } else if (type == 59) {
            startLoginActivity(intent, WanLianLoginForGPActivity.class);
        } else if (type == 85) {
            startLoginActivity(intent, HuaBaoLoginForGPActivity.class);
        } else if (type == 35 ) {
            startLoginActivity(intent, DongHaiLoginForGPActivity.class);
        } else if (type == 205) {
            startLoginActivity(intent, FangZhengLoginForGPActivity.class);
        } else if (type == 220) {
            startLoginActivity(intent, LianChuLoginForGPActivity.class);
        } else if (type == 43) {
            startLoginActivity(intent, ZhongYuanLoginForGPActivity.class);
        } else if (type == 13) {
            startLoginActivity(intent, AnXinLoginForGPActivity.class);
        } else if (type == 72) {
            startLoginActivity(intent, ZhongShanLoginForGPActivity.class);
        }  else if (type == 61) {
            startLoginActivity(intent, CaiFuLoginForGPActivity.class);
        }  else if (type == 218) {
            startLoginActivity(intent, QlMoNiLoginForGPActivity.class);
        }  else if (type == 217) {
            startLoginActivity(intent, LuZhengLoginForGPActivity.class);
        }  else if (type == 219) {
            startLoginActivity(intent, DongFangCaiFuZhengQuanLoginForGPActivity.class);
        }else if (type == 63) {
            startLoginActivity(intent, DaTongLoginForGPActivity.class);
        }  else if (type == 3001) {
            startLoginActivity(intent, HuaFuLoginForGPActivity.class);
        } else if (type == 3003) {
            startLoginActivity(intent, DongFangCaiFuLoginForGPActivity.class);
        } else if (type == 3002) {
            startLoginActivity(intent, ZhongXingLoginForGPActivity.class);
        } else if (type == 31) {
            startLoginActivity(intent, PingAnLoginForGPActivity.class);
        }else if(type==29||type==79){
            startLoginActivity(intent, DongWuLoginForGPActivity.class);
        }
    }
}
