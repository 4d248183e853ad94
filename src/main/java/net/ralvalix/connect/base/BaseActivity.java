package net.ralvalix.connect.base;

import android.app.Activity;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Window;

import java.util.Locale;

import net.ralvalix.connect.util.Density;

import org.xutils.x;

/**
 * 基础Activity：屏幕适配、去掉标题栏、注解注入并应用保存的语言
 */
public class BaseActivity extends Activity {
    /**
     * requestWindowFeature must run before any content view is set. The xUtils injection after it
     * may set the layout from an annotation, so this order has to stay; the saved language is
     * applied before it, so that the layout is inflated in that language.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setOrientation();
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        changeAppLanguage();

        //===============注解框架注入=================
        x.view().inject(this);
        //=========================================

    }

    /**
     * Despite the name, this only applies the Density defaults to this activity.
     */
    public void setOrientation() {
        Density.setDefault(this);

    }
    /**
     * 改变app语言
     */
    public void changeAppLanguage() {
        // 本地语言设置

        String language = Store.getLanguageLocal(this);
        // Store returns "" when no language was saved; then the system locale is left untouched.
        if (language != null && !"".equals(language)) {
            Locale locale = null;
            if (language.equals("zh_CN")) {
                locale = Locale.SIMPLIFIED_CHINESE;
            }else if(language.equals("zh_TW")){
                locale = Locale.TRADITIONAL_CHINESE;
            }else if(language.equals("en")||language.equals("en_US")){
                locale = new Locale("en", Locale.ENGLISH.getCountry());
            }else {
                // Any code other than zh_CN, zh_TW, en or en_US falls back to English.
                locale = new Locale("en", Locale.ENGLISH.getCountry());
            }

            Resources resources = this.getResources();// 获得res资源对象
            DisplayMetrics dm = resources.getDisplayMetrics();// 获得屏幕参数：主要是分辨率，像素等。
            Configuration config = resources.getConfiguration();// 获得设置对象
            // This changes the resources' own Configuration object. updateConfiguration applies it
            // to later string lookups.
            config.locale = locale; // 根据本地的值进行切换
            resources.updateConfiguration(config, dm); // 进行更新动作

        }
    }
}
