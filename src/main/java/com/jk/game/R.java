package com.jk.game;

public final class R {
    public static final class attr {
        public static final int backgroundColor=0x7f010000;
        public static final int keywords=0x7f010003;
        public static final int primaryTextColor=0x7f010001;
        public static final int refreshInterval=0x7f010004;
        public static final int secondaryTextColor=0x7f010002;
    }
    public static final class drawable {
        public static final int btn_a=0x7f020000;
        public static final int btn_a_big=0x7f020001;
        public static final int btn_a_color=0x7f020002;
        public static final int btn_b=0x7f020003;
        public static final int btn_b_big=0x7f020004;
        public static final int btn_b_color=0x7f020005;
        public static final int btn_left=0x7f020006;
        public static final int btn_right=0x7f020007;
        public static final int btn_select=0x7f020008;
        public static final int btn_select_big=0x7f020009;
        public static final int btn_start=0x7f02000a;
        public static final int btn_start_big=0x7f02000b;
        public static final int gvba=0x7f02000c;
        public static final int icon=0x7f02000d;
        public static final int loading=0x7f02000e;
        public static final int vstick=0x7f02000f;
        public static final int vstick_big=0x7f020010;
        public static final int vstick_m=0x7f020011;
    }
    public static final class id {
        public static final int AdTitleEmpty=0x7f07000f;
        public static final int GAME_MENU=0x7f070016;
        public static final int GameImageView=0x7f070004;
        public static final int GameListView=0x7f070003;
        public static final int ItemImage=0x7f070011;
        public static final int ItemText=0x7f070013;
        public static final int ItemTitle=0x7f070012;
        public static final int RecordSlotView=0x7f070015;
        public static final int RomFileName=0x7f070002;
        public static final int RomIndex=0x7f070000;
        public static final int RomType=0x7f070001;
        public static final int ad=0x7f07000d;
        public static final int btn_a=0x7f07000c;
        public static final int btn_b=0x7f07000b;
        public static final int btn_left=0x7f07000e;
        public static final int btn_right=0x7f070007;
        public static final int btn_select=0x7f070008;
        public static final int btn_start=0x7f070009;
        public static final int buttons_ab=0x7f07000a;
        public static final int buttons_ss=0x7f070006;
        public static final int emuview=0x7f070010;
        public static final int menu_loadgame=0x7f070017;
        public static final int menu_quit=0x7f07001c;
        public static final int menu_savegame=0x7f070018;
        public static final int menu_show_LR=0x7f07001b;
        public static final int menu_sound_onoff=0x7f070019;
        public static final int menu_vibrate_onoff=0x7f07001a;
        public static final int recordslot=0x7f070014;
        public static final int vstick=0x7f070005;
    }
    public static final class layout {
        public static final int game_list=0x7f030000;
        public static final int gamelist=0x7f030001;
        public static final int gamemain=0x7f030002;
        public static final int gba_screen=0x7f030003;
        public static final int list_view_template=0x7f030004;
        public static final int record_listitems=0x7f030005;
        public static final int record_slot=0x7f030006;
        public static final int romlist=0x7f030007;
    }
    public static final class menu {
        public static final int main=0x7f060000;
    }
    public static final class string {
        public static final int about=0x7f05000c;
        public static final int about_contexnt_author=0x7f05004d;
        public static final int about_contexnt_bug=0x7f05004e;
        public static final int about_contexnt_msg=0x7f05004a;
        public static final int about_contexnt_release=0x7f05004c;
        public static final int about_contexnt_ver=0x7f05004b;
        public static final int about_title_msg=0x7f050049;
        public static final int app_category_title=0x7f05002a;
        public static final int app_main_title=0x7f050001;
        public static final int app_name=0x7f050000;
        public static final int app_on_market=0x7f050034;
        public static final int button_no=0x7f050053;
        public static final int button_yes=0x7f050052;
        public static final int close=0x7f050009;
        public static final int dialg_emulator_mode_switch=0x7f050051;
        public static final int enable_sound=0x7f05000b;
        public static final int enable_trackball=0x7f050032;
        public static final int enable_trackball_summary=0x7f050033;
        public static final int enable_virtual_keypad=0x7f050030;
        public static final int enable_virtual_keypad_summary=0x7f050031;
        public static final int game_key_bindings=0x7f05002e;
        public static final int game_main=0x7f05000f;
        public static final int gamepad_A=0x7f050044;
        public static final int gamepad_B=0x7f050045;
        public static final int gamepad_SL=0x7f050046;
        public static final int gamepad_SR=0x7f050047;
        public static final int gamepad_down=0x7f05003b;
        public static final int gamepad_down_left=0x7f050040;
        public static final int gamepad_down_right=0x7f050041;
        public static final int gamepad_left=0x7f05003c;
        public static final int gamepad_right=0x7f05003d;
        public static final int gamepad_select=0x7f050042;
        public static final int gamepad_start=0x7f050043;
        public static final int gamepad_up=0x7f05003a;
        public static final int gamepad_up_left=0x7f05003e;
        public static final int gamepad_up_right=0x7f05003f;
        public static final int help_contents=0x7f050050;
        public static final int help_new_feature_content=0x7f050055;
        public static final int help_new_feature_title=0x7f050054;
        public static final int help_title=0x7f05004f;
        public static final int input_settings=0x7f05002b;
        public static final int key_clear=0x7f050039;
        public static final int key_none=0x7f050037;
        public static final int key_settings=0x7f05002c;
        public static final int key_settings_summary=0x7f05002d;
        public static final int key_unknown=0x7f050038;
        public static final int load_game=0x7f050008;
        public static final int menu_about=0x7f050012;
        public static final int menu_boost_mode=0x7f05001e;
        public static final int menu_clear=0x7f050013;
        public static final int menu_compatible_mode=0x7f05001d;
        public static final int menu_help=0x7f050011;
        public static final int menu_hide_LR_keys=0x7f05001a;
        public static final int menu_hide_softkeys=0x7f050018;
        public static final int menu_loadgame=0x7f050016;
        public static final int menu_newgame=0x7f050014;
        public static final int menu_savegame=0x7f050015;
        public static final int menu_show_LR_keys=0x7f050019;
        public static final int menu_show_large_button=0x7f05001b;
        public static final int menu_show_small_button=0x7f05001c;
        public static final int menu_show_softkeys=0x7f050017;
        public static final int menu_sound_off=0x7f050020;
        public static final int menu_sound_on=0x7f05001f;
        public static final int menu_updateromlist=0x7f050010;
        public static final int menu_vibrate_off=0x7f050021;
        public static final int menu_vibrate_on=0x7f050022;
        public static final int open=0x7f050004;
        public static final int press_key_prompt=0x7f050036;
        public static final int process_search_message=0x7f050048;
        public static final int quit=0x7f05000a;
        public static final int record_name=0x7f050056;
        public static final int record_name_autosave=0x7f050026;
        public static final int record_name_index=0x7f050025;
        public static final int record_not_found=0x7f050024;
        public static final int record_slot=0x7f050023;
        public static final int restart=0x7f050006;
        public static final int rom_list=0x7f05000e;
        public static final int save_game=0x7f050007;
        public static final int search_roms=0x7f05000d;
        public static final int search_roms_keyword=0x7f050035;
        public static final int settings=0x7f050005;
        public static final int settings_title=0x7f050029;
        public static final int shortcut_keys=0x7f05002f;
        public static final int title_loadgame=0x7f050027;
        public static final int title_romlist=0x7f050002;
        public static final int title_savegame=0x7f050028;
        public static final int title_select_rom=0x7f050003;
    }
    public static final class styleable {
        public static final int[] com_admob_android_ads_AdView = {
            0x7f010000, 0x7f010001, 0x7f010002, 0x7f010003,
            0x7f010004
        };
        public static final int com_admob_android_ads_AdView_backgroundColor = 0;
        public static final int com_admob_android_ads_AdView_keywords = 3;
        public static final int com_admob_android_ads_AdView_primaryTextColor = 1;
        public static final int com_admob_android_ads_AdView_refreshInterval = 4;
        public static final int com_admob_android_ads_AdView_secondaryTextColor = 2;
    };
    public static final class xml {
        public static final int preferences=0x7f040000;
    };
}
