package com.sellalia.login;

import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.FragmentActivity;

import com.sellalia.common.app.QlMobileApp;
import com.sellalia.ui.anxin.login.AnXinLoginForQQActivity;
import com.sellalia.ui.caifu.login.CaiFuLoginForQQActivity;
import com.sellalia.ui.datong.login.DaTongLoginForQQActivity;
import com.sellalia.ui.dongfangcaifu.login.DongFangCaiFuLoginForQQActivity;
import com.sellalia.ui.dongfangcaifuzhengquan.login.DongFangCaiFuZhengQuanLoginForQQActivity;
import com.sellalia.ui.donghai.login.DongHaiLoginForQQActivity;
import com.sellalia.ui.dongwu.DongWuLoginForQQActivity;
import com.sellalia.ui.dongxing.login.DongXingLoginForQQActivity;
import com.sellalia.ui.fangzheng.login.FangZhengLoginForQQActivity;
import com.sellalia.ui.guangzhou.login.GuangZhouLoginForQQActivity;
import com.sellalia.ui.guojin.login.GuoJinLoginForQQActivity;
import com.sellalia.ui.huaan.login.HuaAnLoginForQQActivity;
import com.sellalia.ui.huabao.login.HuaBaoLoginForQQActivity;
import com.sellalia.ui.huafu.login.HuaFuLoginForQQActivity;
import com.sellalia.ui.huarong.login.HuaRongLoginForQQActivity;
import com.sellalia.ui.lianchu.login.LianChuLoginForQQActivity;
import com.sellalia.ui.lianxun.login.LianXunLoginForQQActivity;
import com.sellalia.ui.luzheng.login.LuZhengLoginForQQActivity;
import com.sellalia.ui.minsheng.login.MinShengLoginForQQActivity;
import com.sellalia.ui.pingan.login.PingAnLoginForQQActivity;
import com.sellalia.ui.qlmoni.login.QlMoNiLoginForQQActivity;
import com.sellalia.ui.wanlian.login.WanLianLoginForQQActivity;
import com.sellalia.ui.wukuang.login.WuKuangLoginForQQActivity;
import com.sellalia.ui.xibuetf.login.XiBuEtfLoginForQQActivity;
import com.sellalia.ui.xinan.login.XiNanLoginForQQActivity;
import com.sellalia.ui.zhongshan.login.ZhongShanLoginForQQActivity;
import com.sellalia.ui.zhongtai.login.ZhongTaiLoginForQQActivity;
import com.sellalia.ui.zhongxin.login.ZhongXingLoginForQQActivity;
import com.sellalia.ui.zhongxinjiantou.login.ZhongXinJianTouLoginForQQActivity;
import com.sellalia.ui.zhongyuang.login.ZhongYuanLoginForQQActivity;

public class LoginForQQActivity extends FragmentActivity{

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
            startLoginActivity(intent,MinShengLoginForQQActivity.class);
        } else if (type == 75) {
            startLoginActivity(intent,HuaRongLoginForQQActivity.class);
        } else if (type == 52) {
            startLoginActivity(intent,GuoJinLoginForQQActivity.class);
        } else if (type == 64) {
            startLoginActivity(intent,GuangZhouLoginForQQActivity.class);
        }  else if (type == 99) {
            startLoginActivity(intent,WuKuangLoginForQQActivity.class);
        }  else if (type == 9) {
            startLoginActivity(intent,ZhongXinJianTouLoginForQQActivity.class);
        }  else if (type == 11) {
            startLoginActivity(intent,ZhongTaiLoginForQQActivity.class);
        }  else if (type == 214) {
            startLoginActivity(intent,XiBuEtfLoginForQQActivity.class);
        } else if (type == 49) {
            startLoginActivity(intent,HuaAnLoginForQQActivity.class);
        } else if (type == 78) {
            startLoginActivity(intent,LianXunLoginForQQActivity.class);
        } else if (type == 34) {
            startLoginActivity(intent, DongXingLoginForQQActivity.class);
        } else if (type == 45) {
            startLoginActivity(intent, XiNanLoginForQQActivity.class);
        } else if (type == 59) {
            startLoginActivity(intent, WanLianLoginForQQActivity.class);
        } else if (type == 85) {
            startLoginActivity(intent, HuaBaoLoginForQQActivity.class);
        } else if (type == 35) {
            startLoginActivity(intent, DongHaiLoginForQQActivity.class);
        } else if (type == 205) {
            startLoginActivity(intent, FangZhengLoginForQQActivity.class);
        } else if (type == 220) {
            startLoginActivity(intent, LianChuLoginForQQActivity.class);
        } else if (type == 43) {
            startLoginActivity(intent, ZhongYuanLoginForQQActivity.class);
        } else if (type == 13) {
            startLoginActivity(intent, AnXinLoginForQQActivity.class);
        } else if (type == 72) {
            startLoginActivity(intent, ZhongShanLoginForQQActivity.class);
        } else if (type == 61) {
            startLoginActivity(intent, CaiFuLoginForQQActivity.class);
        }else if (type == 218) {
            startLoginActivity(intent, QlMoNiLoginForQQActivity.class);
        } else if (type == 217) {
            startLoginActivity(intent, LuZhengLoginForQQActivity.class);
        } else if (type == 219) {
            startLoginActivity(intent, DongFangCaiFuZhengQuanLoginForQQActivity.class);
        }else if (type == 63) {
            startLoginActivity(intent, DaTongLoginForQQActivity.class);
        } else if (type == 3001) {
            startLoginActivity(intent, HuaFuLoginForQQActivity.class);
        } else if (type == 3003) {
            startLoginActivity(intent, DongFangCaiFuLoginForQQActivity.class);
        } else if (type == 3002) {
            startLoginActivity(intent, ZhongXingLoginForQQActivity.class);
        } else if (type == 31) {
            startLoginActivity(intent, PingAnLoginForQQActivity.class);
        }  else if(type==29||type==79){
            startLoginActivity(intent, DongWuLoginForQQActivity.class);
        }
    }
}
