package by.briretor.kakuro;

/** Automatically generated file. DO NOT MODIFY */
public final class R {
    public static final class attr {
    }
    public static final class bool {
        public static final int ga_autoActivityTracking=0x7f0b0000;
    }
    public static final class drawable {
        public static final int decor_background=0x7f020000;
        public static final int dialog_button_selector=0x7f020001;
        public static final int facebook=0x7f020002;
        public static final int frame=0x7f020003;
        public static final int game_parchment=0x7f020004;
        public static final int gesture_double_tap=0x7f020005;
        public static final int gesture_pinch_in=0x7f020006;
        public static final int gesture_pinch_out=0x7f020007;
        public static final int hint_icon=0x7f020008;
        public static final int ic_launcher=0x7f020009;
        public static final int scroll=0x7f02000a;
        public static final int share=0x7f02000b;
        public static final int stars=0x7f02000c;
        public static final int toolbar_back=0x7f02000d;
        public static final int toolbar_delete=0x7f02000e;
        public static final int toolbar_hint=0x7f02000f;
        public static final int toolbar_notes=0x7f020010;
        public static final int toolbar_undo=0x7f020011;
        public static final int tutorial_button_text_selector=0x7f020012;
        public static final int twitter=0x7f020013;
    }
    public static final class raw {
        public static final int click=0x7f050000;
        public static final int koto=0x7f050001;
        public static final int win=0x7f050002;
        public static final int wind=0x7f050003;
    }
    public static final class menu {
        public static final int menu=0x7f0f0000;
    }
    public static final class layout {
        public static final int dialog=0x7f030000;
        public static final int difficulty_dialog=0x7f030001;
        public static final int gestures_dialog=0x7f030002;
        public static final int hints_dialog=0x7f030003;
        public static final int main=0x7f030004;
        public static final int promo_code_dialog=0x7f030005;
        public static final int share_dialog=0x7f030006;
        public static final int toolbar_help_dialog=0x7f030007;
        public static final int tutorial_activity=0x7f030008;
        public static final int victory_dialog=0x7f030009;
    }
    public static final class string {
        public static final int app_name=0x7f080000;
        public static final int cancel=0x7f080001;
        public static final int error_loading_puzzle=0x7f080002;
        public static final int game_restart_message=0x7f080003;
        public static final int game_restart_title=0x7f080004;
        public static final int game_skip_message=0x7f080005;
        public static final int game_skip_title=0x7f080006;
        public static final int game_victory_dialog_menu=0x7f080007;
        public static final int game_victory_dialog_next=0x7f080008;
        public static final int game_victory_dialog_share=0x7f080009;
        public static final int game_victory_dialog_submit=0x7f08000a;
        public static final int game_victory_highest_score=0x7f08000b;
        public static final int game_victory_highest_score_share_text=0x7f08000c;
        public static final int game_victory_rank=0x7f08000d;
        public static final int game_victory_score_submitted=0x7f08000e;
        public static final int install_full_version_message=0x7f08000f;
        public static final int menu_game_reset=0x7f080010;
        public static final int menu_game_skip=0x7f080011;
        public static final int menu_have_saved_game_message=0x7f080012;
        public static final int menu_have_saved_game_title=0x7f080013;
        public static final int menu_help=0x7f080014;
        public static final int menu_remove_ads=0x7f080015;
        public static final int menu_resume=0x7f080016;
        public static final int menu_score=0x7f080017;
        public static final int menu_settings=0x7f080018;
        public static final int menu_start=0x7f080019;
        public static final int menu_title=0x7f08001a;
        public static final int menu_unlock=0x7f08001b;
        public static final int menu_unlock_puzzles_message=0x7f08001c;
        public static final int menu_unlock_puzzles_title=0x7f08001d;
        public static final int no=0x7f08001e;
        public static final int promo_code_hint=0x7f08001f;
        public static final int promo_code_title=0x7f080020;
        public static final int promo_code_unlocked=0x7f080021;
        public static final int settings_back=0x7f080022;
        public static final int settings_music=0x7f080023;
        public static final int settings_promo=0x7f080024;
        public static final int settings_sounds=0x7f080025;
        public static final int toast_billing_error=0x7f080026;
        public static final int toast_billing_is_not_supported=0x7f080027;
        public static final int toast_error_android=0x7f080028;
        public static final int toast_error_opengles=0x7f080029;
        public static final int toast_error_text=0x7f08002a;
        public static final int toolbar_delete=0x7f08002b;
        public static final int toolbar_delete_description=0x7f08002c;
        public static final int toolbar_hint=0x7f08002d;
        public static final int toolbar_hint_description=0x7f08002e;
        public static final int toolbar_menu=0x7f08002f;
        public static final int toolbar_menu_description=0x7f080030;
        public static final int toolbar_notes=0x7f080031;
        public static final int toolbar_notes_description=0x7f080032;
        public static final int toolbar_title=0x7f080033;
        public static final int toolbar_undo=0x7f080034;
        public static final int toolbar_undo_description=0x7f080035;
        public static final int tutorial_button=0x7f080036;
        public static final int tutorial_title=0x7f080037;
        public static final int unlock_thank=0x7f080038;
        public static final int vote_message=0x7f080039;
        public static final int vote_message_amazon=0x7f08003a;
        public static final int vote_title=0x7f08003b;
        public static final int yes=0x7f08003c;
        public static final int flurry_api_key=0x7f08003d;
        public static final int gestures_title=0x7f080040;
        public static final int gestures_double_tap=0x7f08003e;
        public static final int gestures_pinch_in_out=0x7f08003f;
        public static final int offset_full_version_title=0x7f080042;
        public static final int offset_full_version_message=0x7f080041;
        public static final int ok=0x7f080043;
        public static final int puzzles_difficulty_easy=0x7f080044;
        public static final int puzzles_difficulty_medium=0x7f080047;
        public static final int puzzles_difficulty_hard=0x7f080045;
        public static final int puzzles_difficulty_long_placeholder=0x7f080046;
        public static final int share_title=0x7f08004f;
        public static final int share_btn_positive=0x7f080049;
        public static final int share_btn_negative=0x7f080048;
        public static final int share_message_both=0x7f08004b;
        public static final int share_message_fb=0x7f08004c;
        public static final int share_message_tw=0x7f08004d;
        public static final int share_error=0x7f08004a;
        public static final int share_success=0x7f08004e;
        public static final int splash_screen_logo=0x7f080050;
        public static final int tutorial_button_close=0x7f080052;
        public static final int tutorial_button_next=0x7f080054;
        public static final int tutorial_button_back=0x7f080051;
        public static final int tutorial_button_finish=0x7f080053;
        public static final int tutorial_button_stop=0x7f080055;
        public static final int tutorial_hello_message=0x7f080056;
        public static final int tutorial_restart_message=0x7f080057;
        public static final int tutorial_restart_message_no_ads=0x7f080058;
        public static final int tutorial_skip_message=0x7f080059;
        public static final int tutorial_skip_title=0x7f08005a;
        public static final int vote_negative=0x7f08005b;
        public static final int vote_neutral=0x7f08005c;
        public static final int vote_positive=0x7f08005d;
        public static final int game_cant_use_hint=0x7f08005e;
        public static final int hints_1_count=0x7f08005f;
        public static final int hints_1_price=0x7f080060;
        public static final int hints_2_count=0x7f080061;
        public static final int hints_2_price=0x7f080062;
        public static final int hints_3_count=0x7f080063;
        public static final int hints_3_price=0x7f080064;
        public static final int hints_cant_purchase=0x7f080065;
        public static final int hints_extra_gained=0x7f080066;
        public static final int hints_message=0x7f080067;
        public static final int hints_message_no_hints=0x7f080068;
        public static final int hints_purchase=0x7f080069;
        public static final int hints_purchase_succeed=0x7f08006a;
        public static final int hints_title=0x7f08006b;
        public static final int hints_title_no_hints=0x7f08006c;
        public static final int ga_trackingId=0x7f08006d;
    }
    public static final class style {
        public static final int ActivityTheme=0x7f0a0000;
        public static final int NoBackgroundDialog=0x7f0a0001;
        public static final int DialogButton=0x7f0a0002;
        public static final int GameDialogMessage=0x7f0a0003;
        public static final int GameDialogTitle=0x7f0a0004;
        public static final int HintPriceText=0x7f0a0005;
        public static final int HintStoreItemTitle=0x7f0a0006;
        public static final int ToolbarDialogDescription=0x7f0a0007;
        public static final int ToolbarDialogMessage=0x7f0a0008;
        public static final int ToolbarImageStyle=0x7f0a0009;
        public static final int TutorialButton=0x7f0a000a;
    }
    public static final class dimen {
        public static final int button_height=0x7f090003;
        public static final int button_height_two_lines=0x7f090004;
        public static final int line_width=0x7f090005;
        public static final int negative_margin_line_width=0x7f090006;
        public static final int tutorial_button_height=0x7f090000;
        public static final int tutorial_button_text_size=0x7f090001;
        public static final int tutorial_text_size=0x7f090002;
    }
    public static final class color {
        public static final int dialog_background_color=0x7f0c0000;
        public static final int dialog_disabled_button_color=0x7f0c0001;
        public static final int dialog_pressed_button_color=0x7f0c0002;
        public static final int dialog_title_separator_color=0x7f0c0003;
        public static final int tutorial_button_text_color_disabled=0x7f0c0004;
        public static final int tutorial_button_text_color_enabled=0x7f0c0005;
    }
    public static final class integer {
        public static final int splash_screen_duration=0x7f0e0000;
        public static final int tutorial_slide_animation_duration=0x7f0e0001;
        public static final int tutorial_text_animation_duration=0x7f0e0002;
    }
    public static final class anim {
        public static final int tutorial_controls_slide=0x7f040000;
        public static final int tutorial_image_slide=0x7f040001;
        public static final int tutorial_text_fade_in=0x7f040002;
        public static final int tutorial_text_fade_out=0x7f040003;
        public static final int tutorial_text_slide=0x7f040004;
    }
    public static final class array {
        public static final int game_victory_dialog_messages=0x7f060000;
        public static final int game_victory_dialog_titles=0x7f060001;
        public static final int game_victory_dialog_tips=0x7f060003;
        public static final int tutorial_texts=0x7f060004;
        public static final int puzzle_group_names=0x7f060002;
        public static final int puzzle_group_ids=0x7f060006;
        public static final int puzzle_group_width=0x7f060007;
        public static final int puzzle_group_height=0x7f060005;
    }
    public static final class fraction {
        public static final int menu_text_scale_small=0x7f070000;
        public static final int menu_text_scale_w480=0x7f070001;
        public static final int menu_text_scale_w800=0x7f070002;
        public static final int settings_text_scale=0x7f070003;
    }
    public static final class id {
        public static final int ad_view=0x7f0d0000;
        public static final int buttons_panel=0x7f0d0001;
        public static final int message_panel=0x7f0d0002;
        public static final int tutorial_controls_panel=0x7f0d0003;
        public static final int tutorial_image=0x7f0d0004;
        public static final int dialog_title=0x7f0d0005;
        public static final int dialog_message=0x7f0d0006;
        public static final int dialog_positive_btn=0x7f0d0007;
        public static final int dialog_neutral_btn=0x7f0d0008;
        public static final int dialog_negative_btn=0x7f0d0009;
        public static final int dialog_difficulty_easy=0x7f0d000a;
        public static final int dialog_difficulty_medium=0x7f0d000b;
        public static final int dialog_difficulty_hard=0x7f0d000c;
        public static final int title_panel=0x7f0d000d;
        public static final int dialog_message_1=0x7f0d000e;
        public static final int dialog_message_2=0x7f0d000f;
        public static final int store_panel=0x7f0d0010;
        public static final int hints_store_title=0x7f0d0011;
        public static final int hint_1_btn=0x7f0d0012;
        public static final int hint_2_btn=0x7f0d0013;
        public static final int hint_3_btn=0x7f0d0014;
        public static final int render_surface_view=0x7f0d0015;
        public static final int dialog_edit_text=0x7f0d0016;
        public static final int dialog_message_3=0x7f0d0017;
        public static final int dialog_message_4=0x7f0d0018;
        public static final int dialog_message_5=0x7f0d0019;
        public static final int dialog_message_6=0x7f0d001a;
        public static final int dialog_message_7=0x7f0d001b;
        public static final int dialog_message_8=0x7f0d001c;
        public static final int dialog_message_9=0x7f0d001d;
        public static final int dialog_message_10=0x7f0d001e;
        public static final int tutorial_text_panel=0x7f0d001f;
        public static final int tutorial_text=0x7f0d0020;
        public static final int tutorial_button_stop=0x7f0d0021;
        public static final int tutorial_button_back=0x7f0d0022;
        public static final int tutorial_button_next=0x7f0d0023;
        public static final int share_button=0x7f0d0024;
        public static final int game_menu_item_restart=0x7f0d0025;
        public static final int game_menu_item_skip=0x7f0d0026;
    }
}
