/*
 * Maps each name the pay screens use to a resource id in the app's R class, so a screen can look
 * resources up by these names; renaming a resource means changing the method that returns it.
 */
package com.minevio.pay.lib;

import com.branoro.ccs.R;

/** The pay SDK's resources, by the names its screens ask for. */
public class Resourcemap {
    /**
     * The only getLayout_ method that returns a layout; the other getLayout_ methods return view
     * ids.
     */
    public static int getLayout_qrcode() {
        return R.layout.pay_qrcode;
    }

    /**
     * A view id, to be found with findViewById inside an inflated layout, not to be inflated
     * itself.
     */
    public static int getLayout_tv_money() {
        return R.id.pay_tv_money;
    }

    public static int getLayout_img() {
        return R.id.pay_img;
    }

    public static int getLayout_wx_state_info() {
        return R.id.pay_wx_state_info;
    }

    public static int getLayout_tv_pay_info() {
        return R.id.pay_tv_pay_info;
    }

    public static int getLayout_tv_pay_tel() {
        return R.id.pay_tv_pay_tel;
    }

    public static int getLayout_iv_imgstate() {
        return R.id.pay_iv_imgstate;
    }

    public static int getLayout_lay_back() {
        return R.id.pay_lay_back;
    }

    public static int getLayout_ll_state() {
        return R.id.pay_ll_state;
    }

    public static int getLayout_pay_title() {
        return R.id.pay_title;
    }

    /**
     * The getById_ methods up to getById_pay_lay_titlebar return view ids.
     */
    public static int getById_pay_tv_info() {
        return R.id.pay_tv_info;
    }

    public static int getById_pay_help_ico() {
        return R.id.pay_help_ico;
    }

    public static int getById_pay_lay_titlebar() {
        return R.id.pay_lay_titlebar;
    }

    /**
     * From here on, the getById_ methods return string ids for getString, despite the prefix.
     */
    public static int getById_pay_title_qq() {
        return R.string.pay_title_qq;
    }

    public static int getById_pay_title_zfb() {
        return R.string.pay_title_zfb;
    }

    public static int getById_title_prompt() {
        return R.string.pay_title_prompt;
    }

    public static int getById_pay_unFinished() {
        return R.string.pay_unfinished;
    }

    public static int getById_pay_str_btnCancel() {
        return R.string.pay_str_btn_cancel;
    }

    public static int getById_pay_str_btnOk() {
        return R.string.pay_str_btn_ok;
    }

    /**
     * Logo drawables of the scan channels, suitable as the logoRes of MaxCardManager.create2DCode,
     * where 0 means no logo.
     */
    public static int getDrawable_wxscan_logo() {
        return R.drawable.pay_wxscan_logo;
    }

    public static int getDrawable_qqscan_logo() {
        return R.drawable.pay_qqscan_logo;
    }

    public static int getDrawable_zfbscan_logo() {
        return R.drawable.pay_zfbscan_logo;
    }

    /**
     * Drawable ids, for setImageResource or setBackgroundResource.
     */
    public static int getDrawable_n_right_select() {
        return R.drawable.pay_n_right_select;
    }

    public static int getDrawable_n_code_green_bg() {
        return R.drawable.pay_n_code_green_bg;
    }

    /**
     * String ids again, as the getString_ prefix says.
     */
    public static int getString_pay_rcode_info() {
        return R.string.pay_rcode_info;
    }

    public static int getString_pay_zfb_rcode_info() {
        return R.string.pay_zfb_rcode_info;
    }

    public static int getString_pay_zfb_scan_state_info() {
        return R.string.pay_zfb_scan_state_info;
    }
}
