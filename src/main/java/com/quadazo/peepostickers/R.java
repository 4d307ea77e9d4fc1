package com.quadazo.peepostickers;

public final class R {
  private R() {}

  public static final class anim {
    private anim() {}

    public static final int bottom_sheet_enter = 2130771980;

    public static final int bottom_sheet_exit = 2130771981;

    public static final int fade_in = 2130771998;

    public static final int fade_out = 2130771999;
  }

  public static final class color {
    private color() {}

    public static final int base_background_alter = 2131034145;

    public static final int base_background_alter_buttons = 2131034146;

    public static final int base_c_invertdo = 2131034147;

    public static final int base_c_invertdo_low = 2131034148;

    public static final int base_c_invertdo_low_vdos = 2131034149;

    public static final int base_c_invertdo_low_vtres = 2131034150;

    public static final int base_c_light = 2131034151;

    public static final int base_c_light_alt = 2131034152;

    public static final int base_c_light_alt_second = 2131034153;

    public static final int base_c_text = 2131034154;

    public static final int base_c_text_alt = 2131034155;

    public static final int base_menu_text = 2131034156;

    public static final int base_unlock = 2131034157;

    public static final int buttons_my_packs_background_active = 2131034170;

    public static final int buttons_my_packs_background_inactive = 2131034171;

    public static final int colorAccent = 2131034178;

    public static final int colorBackgroundFragment = 2131034179;

    public static final int colorContrastCuart = 2131034180;

    public static final int colorContrastSecondary = 2131034181;

    public static final int colorContrastTerceary = 2131034182;

    public static final int colorLight = 2131034183;

    public static final int colorOnPrimary = 2131034184;

    public static final int colorOnSecondary = 2131034185;

    public static final int colorPrimary = 2131034186;

    public static final int colorPrimaryDark = 2131034187;

    public static final int colorPrimaryVariant = 2131034188;

    public static final int colorSecondary = 2131034189;

    public static final int colorSecondaryVariant = 2131034190;

    public static final int colorTextPrimary = 2131034191;

    public static final int color_link = 2131034192;

    public static final int create_new_pack_sheet_edit_text_backgroundtint = 2131034204;

    public static final int create_new_pack_sheet_edit_text_colorhigh = 2131034205;

    public static final int create_new_pack_sheet_edit_text_colorhighlight = 2131034206;

    public static final int create_new_pack_sheet_edit_text_colorlink = 2131034207;

    public static final int create_new_pack_sheet_seekbar_progress_tint = 2131034208;

    public static final int create_new_pack_sheet_switch_thumb_color_off = 2131034209;

    public static final int create_new_pack_sheet_switch_thumb_color_on = 2131034210;

    public static final int create_new_pack_sheet_switch_track_color_off = 2131034211;

    public static final int create_new_pack_sheet_switch_track_color_on = 2131034212;

    public static final int delete_accent = 2131034213;

    public static final int edit_text_stroke_color = 2131034256;

    public static final int ic_launcher_background = 2131034263;

    public static final int menuItemActive = 2131035034;

    public static final int menuItemInactive = 2131035035;

    public static final int radio_tint = 2131035101;

    public static final int sticker_color_background_back = 2131035108;

    public static final int sticker_color_subtitle = 2131035109;

    public static final int sticker_color_title = 2131035110;

    public static final int switch_thumb_tint = 2131035117;

    public static final int switch_track_tint = 2131035118;

    public static final int white = 2131035121;
  }

  public static final class dimen {
    private dimen() {}

    public static final int appbar_padding_top = 2131099729;

    public static final int fading_edge_length = 2131099797;

    public static final int home_fragment_margin_lateral_sticker_pack_list = 2131099808;

    public static final int margin_from_tray_to_name = 2131100426;

    public static final int preview_side_margin = 2131100677;

    public static final int spacing_large = 2131100678;

    public static final int spacing_medium = 2131100679;

    public static final int spacing_middle = 2131100680;

    public static final int spacing_mlarge = 2131100681;

    public static final int spacing_mxlarge = 2131100682;

    public static final int spacing_small = 2131100683;

    public static final int spacing_smlarge = 2131100684;

    public static final int spacing_xlarge = 2131100685;

    public static final int spacing_xmedium = 2131100686;

    public static final int spacing_xmlarge = 2131100687;

    public static final int spacing_xsmall = 2131100688;

    public static final int spacing_xxlarge = 2131100689;

    public static final int spacing_xxxlarge = 2131100690;

    public static final int sticker_pack_details_image_padding = 2131100691;

    public static final int sticker_pack_details_image_size = 2131100692;

    public static final int sticker_pack_details_image_size_layout_width = 2131100693;

    public static final int sticker_pack_list_item_preview_image_padding = 2131100694;

    public static final int sticker_pack_list_item_preview_image_size = 2131100695;

    public static final int wall_card_space = 2131100704;
  }

  public static final class drawable {
    private drawable() {}

    public static final int add_sticker = 2131165307;

    public static final int background_all_corners = 2131165313;

    public static final int background_img_lst = 2131165314;

    public static final int background_img_lst_clean = 2131165315;

    public static final int background_menu_right = 2131165316;

    public static final int background_sheet = 2131165317;

    public static final int border_top = 2131165318;

    public static final int bottom_background_sheet = 2131165319;

    public static final int bottom_nav_item_color = 2131165320;

    public static final int button_base = 2131165329;

    public static final int button_complete = 2131165330;

    public static final int heart_empty = 2131165357;

    public static final int heart_fav = 2131165358;

    public static final int ic_alert = 2131165359;

    public static final int ic_arrow_left = 2131165361;

    public static final int ic_blocked = 2131165362;

    public static final int ic_book = 2131165363;

    public static final int ic_close = 2131165372;

    public static final int ic_content = 2131165373;

    public static final int ic_delete = 2131165374;

    public static final int ic_dev = 2131165375;

    public static final int ic_discover = 2131165376;

    public static final int ic_drop = 2131165377;

    public static final int ic_edit = 2131165378;

    public static final int ic_gif = 2131165381;

    public static final int ic_home = 2131165382;

    public static final int ic_instagram = 2131165383;

    public static final int ic_launcher_background = 2131165385;

    public static final int ic_launcher_foreground = 2131165386;

    public static final int ic_locate = 2131165387;

    public static final int ic_menu = 2131165391;

    public static final int ic_menu_vertical = 2131165392;

    public static final int ic_mini_arrow_right = 2131165393;

    public static final int ic_placeholder_sticker = 2131165399;

    public static final int ic_png = 2131165400;

    public static final int ic_server = 2131165402;

    public static final int ic_sticker = 2131165403;

    public static final int ic_sticker_white = 2131165404;

    public static final int ic_store = 2131165405;

    public static final int ic_type_sticker = 2131165406;

    public static final int ic_updates = 2131165407;

    public static final int ic_user = 2131165408;

    public static final int ic_user_sticker = 2131165409;

    public static final int igicon_black = 2131165410;

    public static final int roundbg = 2131165486;

    public static final int roundbg_green = 2131165487;

    public static final int sticker_3rdparty_wa = 2131165488;
  }

  public static final class font {
    private font() {}

    public static final int sf_pro_display_bold = 2131230720;

    public static final int sf_pro_display_medium = 2131230721;

    public static final int sf_pro_display_regular = 2131230722;
  }

  public static final class id {
    private id() {}

    public static final int AllButton = 2131296257;

    public static final int AllButtonText = 2131296258;

    public static final int AnimatedButton = 2131296259;

    public static final int AnimatedButtonText = 2131296260;

    public static final int Container = 2131296264;

    public static final int CreateButton = 2131296265;

    public static final int CreateButton_2 = 2131296266;

    public static final int DiscoverButton = 2131296267;

    public static final int Menu_Container = 2131296270;

    public static final int StaticButton = 2131296277;

    public static final int StaticButtonText = 2131296278;

    public static final int Whatsapp_Add = 2131296281;

    public static final int Whatsapp_Conteiner = 2131296282;

    public static final int adView_Container = 2131296340;

    public static final int adView_details = 2131296341;

    public static final int add_image = 2131296343;

    public static final int all_content = 2131296351;

    public static final int amount_text = 2131296353;

    public static final int anim_card = 2131296354;

    public static final int anim_card_content = 2131296355;

    public static final int anim_text = 2131296356;

    public static final int app_icon = 2131296361;

    public static final int author_card = 2131296365;

    public static final int author_card_content = 2131296366;

    public static final int author_text = 2131296367;

    public static final int back_icon = 2131296376;

    public static final int banned_image = 2131296377;

    public static final int blockPack_Add = 2131296384;

    public static final int blockPack_Conteiner = 2131296385;

    public static final int bottomNav = 2131296388;

    public static final int boxLoad = 2131296393;

    public static final int box_buttons = 2131296394;

    public static final int box_space = 2131296395;

    public static final int btnSend = 2131296401;

    public static final int btn_cancel = 2131296402;

    public static final int btn_ok = 2131296403;

    public static final int btn_open = 2131296404;

    public static final int btn_remove = 2131296405;

    public static final int btn_retry = 2131296406;

    public static final int button_delete_pack = 2131296408;

    public static final int button_fav = 2131296409;

    public static final int button_pack = 2131296410;

    public static final int button_report = 2131296411;

    public static final int cardViewBox = 2131296415;

    public static final int card_view_1 = 2131296416;

    public static final int card_view_2 = 2131296417;

    public static final int card_view_3 = 2131296418;

    public static final int card_view_4 = 2131296419;

    public static final int card_view_5 = 2131296420;

    public static final int card_view_logo = 2131296421;

    public static final int constraintLayout = 2131296444;

    public static final int copyrigth = 2131296451;

    public static final int count_card = 2131296453;

    public static final int count_card_content = 2131296454;

    public static final int count_text = 2131296455;

    public static final int create_new_pack = 2131296458;

    public static final int data_error = 2131296464;

    public static final int delete_stickericon = 2131296470;

    public static final int desbloquear_packs_buttom = 2131296473;

    public static final int desbloquear_packs_count = 2131296474;

    public static final int desbloquear_packs_count_subtitle = 2131296475;

    public static final int desbloquear_packs_count_title = 2131296476;

    public static final int design_bottom_sheet = 2131296956;

    public static final int edit_pack = 2131296504;

    public static final int edit_stickericon = 2131296506;

    public static final int empty_box = 2131296510;

    public static final int fav_image = 2131296521;

    public static final int fragmentContainer = 2131296537;

    public static final int full_view_toolbar = 2131296540;

    public static final int gplaystore = 2131296546;

    public static final int image_preview = 2131296568;

    public static final int image_preview_card = 2131296569;

    public static final int ir_Instagram = 2131296576;

    public static final int isAnimatedButtonText = 2131296577;

    public static final int itemMenuTrends = 2131296579;

    public static final int itemMenuTrendsBox = 2131296580;

    public static final int itemMenuTrendsCard = 2131296581;

    public static final int item_card = 2131296582;

    public static final int item_card_box = 2131296583;

    public static final int item_text = 2131296584;

    public static final int lessStickerCount = 2131296593;

    public static final int lessTextStickerCount = 2131296594;

    public static final int loadingApp = 2131296601;

    public static final int loading_box = 2131296602;

    public static final int main = 2131296604;

    public static final int main_content = 2131296605;

    public static final int main_layout = 2131296606;

    public static final int main_sticker_image_layout = 2131296607;

    public static final int main_sticker_layout = 2131296608;

    public static final int main_title_activity = 2131296609;

    public static final int menu_discover = 2131296635;

    public static final int menu_fav = 2131296636;

    public static final int menu_home = 2131296637;

    public static final int menu_ig = 2131296638;

    public static final int menu_more = 2131296639;

    public static final int menu_packs = 2131296640;

    public static final int menu_top = 2131296641;

    public static final int more_icon = 2131296651;

    public static final int more_icon_view = 2131296652;

    public static final int nav_view = 2131296677;

    public static final int navigation_bar_item_icon_view = 2131296957;

    public static final int newPack = 2131296691;

    public static final int newPack_1 = 2131296692;

    public static final int newPack_1_Space = 2131296693;

    public static final int newPack_2 = 2131296694;

    public static final int newPack_Button = 2131296695;

    public static final int pack_Icon = 2131296730;

    public static final int pack_added = 2131296731;

    public static final int pack_animated = 2131296732;

    public static final int pack_author = 2131296733;

    public static final int pack_by = 2131296734;

    public static final int pack_by_layout = 2131296735;

    public static final int pack_list = 2131296736;

    public static final int pack_name = 2131296737;

    public static final int pack_name_layout = 2131296738;

    public static final int pack_size = 2131296739;

    public static final int pack_type = 2131296740;

    public static final int plusStickerCount = 2131296753;

    public static final int plusTextStickerCount = 2131296754;

    public static final int policiesandterms = 2131296755;

    public static final int progressBar = 2131296759;

    public static final int progress_View = 2131296760;

    public static final int progress_box = 2131296761;

    public static final int radio1 = 2131296765;

    public static final int radio2 = 2131296766;

    public static final int radio3 = 2131296767;

    public static final int radio4 = 2131296768;

    public static final int radioGroupReports = 2131296769;

    public static final int recyclerView_Menu = 2131296772;

    public static final int remove_image = 2131296773;

    public static final int requireMoreStickers = 2131296775;

    public static final int secundary_card = 2131296804;

    public static final int send_report = 2131296808;

    public static final int sheet_title = 2131296811;

    public static final int sheet_title1 = 2131296812;

    public static final int sheet_title2 = 2131296813;

    public static final int siguemeContainer = 2131296818;

    public static final int splash_layout = 2131296830;

    public static final int sticker_animated = 2131296848;

    public static final int sticker_card_view = 2131296849;

    public static final int sticker_count = 2131296850;

    public static final int sticker_count_value = 2131296851;

    public static final int sticker_delete = 2131296852;

    public static final int sticker_fav = 2131296853;

    public static final int sticker_image_1 = 2131296854;

    public static final int sticker_image_2 = 2131296855;

    public static final int sticker_image_3 = 2131296856;

    public static final int sticker_image_4 = 2131296857;

    public static final int sticker_image_5 = 2131296858;

    public static final int sticker_image_loading = 2131296859;

    public static final int sticker_image_logo = 2131296860;

    public static final int sticker_list = 2131296861;

    public static final int sticker_pack_list = 2131296862;

    public static final int sticker_preview = 2131296863;

    public static final int sticker_preview_loading = 2131296864;

    public static final int sticker_size = 2131296865;

    public static final int sticker_space = 2131296866;

    public static final int sticker_space_1 = 2131296867;

    public static final int sticker_space_2 = 2131296868;

    public static final int sticker_static = 2131296869;

    public static final int sticker_store_row_container = 2131296870;

    public static final int sticker_subtitle = 2131296871;

    public static final int sticker_title = 2131296872;

    public static final int sticker_title_name = 2131296873;

    public static final int sticker_type = 2131296874;

    public static final int textLoad = 2131296897;

    public static final int text_loading = 2131296905;

    public static final int text_subtitle = 2131296906;

    public static final int text_used_sticker = 2131296907;

    public static final int textoAviso = 2131296914;

    public static final int tray_title = 2131296934;

    public static final int txtDownload = 2131296936;

    public static final int txtStatus = 2131296937;

    public static final int version_menu = 2131296943;

    public static final int view_box = 2131296946;

    public static final int volverTexto = 2131296955;
  }

  public static final class layout {
    private layout() {}

    public static final int activity_details = 2131492892;

    public static final int activity_main = 2131492893;

    public static final int activity_splash = 2131492894;

    public static final int details_add_sticker_direct_to_pack = 2131492914;

    public static final int details_delete_sticker_to_pack = 2131492915;

    public static final int details_stickerdetails_image = 2131492916;

    public static final int discover_fragment = 2131492917;

    public static final int discover_sticker_sheet = 2131492918;

    public static final int discover_stickerlistadapter = 2131492919;

    public static final int favorites_fragment = 2131492920;

    public static final int favorites_stickerdetails_image = 2131492921;

    public static final int home_fragment = 2131492922;

    public static final int home_sticker_packs_list_item = 2131492923;

    public static final int loading_layout = 2131492926;

    public static final int mylistpacks_confirm_delete_pack = 2131492980;

    public static final int mylistpacks_create_new_pack_sheet = 2131492981;

    public static final int mylistpacks_edit_new_pack_sheet = 2131492982;

    public static final int mylistpacks_fragment = 2131492983;

    public static final int mylistpacks_sticker_packs_list_item = 2131492984;

    public static final int need_wapp_install = 2131492985;

    public static final int x_add_new_sticker_panel = 2131492997;

    public static final int x_add_sticker_to_pack = 2131492998;

    public static final int x_add_sticker_to_pack_list = 2131492999;

    public static final int x_download_pack_layout = 2131493000;

    public static final int x_menu_item = 2131493001;

    public static final int x_open_link = 2131493002;

    public static final int x_report_content = 2131493003;
  }

  public static final class menu {
    private menu() {}

    public static final int bottom_menu = 2131623936;
  }

  public static final class mipmap {
    private mipmap() {}

    public static final int ic_launcher = 2131689472;

    public static final int ic_launcher_foreground = 2131689473;

    public static final int ic_launcher_round = 2131689474;
  }

  public static final class string {
    private string() {}

    public static final int add_sticker_to_list_pack_empty = 2131820571;

    public static final int add_sticker_to_list_pack_empty_subtitle = 2131820572;

    public static final int add_sticker_to_list_pack_sticker_added = 2131820573;

    public static final int add_sticker_to_list_pack_sticker_full = 2131820574;

    public static final int add_sticker_to_list_pack_title = 2131820575;

    public static final int add_sticker_to_pack_direct_empty_subtitle = 2131820576;

    public static final int add_sticker_to_pack_direct_empty_title = 2131820577;

    public static final int add_sticker_to_pack_direct_is_used = 2131820578;

    public static final int add_sticker_to_pack_direct_title = 2131820579;

    public static final int admob_id = 2131820580;

    public static final int ads_reward_text = 2131820581;

    public static final int all_fist_time_menus = 2131820582;

    public static final int api_packs_folder = 2131820584;

    public static final int api_ping = 2131820585;

    public static final int api_stickrs_folder = 2131820586;

    public static final int api_url = 2131820587;

    public static final int app_name = 2131820588;

    public static final int confirm_delete_pack_btn_cancel = 2131820624;

    public static final int confirm_delete_pack_btn_delete = 2131820625;

    public static final int confirm_delete_pack_btn_delete_sticker = 2131820626;

    public static final int confirm_delete_pack_btn_subtitle = 2131820627;

    public static final int confirm_delete_pack_title = 2131820628;

    public static final int confirm_delete_pack_title_dual = 2131820629;

    public static final int contact_email = 2131820630;

    public static final int create_and_edit_pack_count_subtitle = 2131820632;

    public static final int create_and_edit_pack_count_title = 2131820633;

    public static final int create_and_edit_pack_name_hit_error = 2131820634;

    public static final int create_and_edit_pack_name_hit_text = 2131820635;

    public static final int create_and_edit_pack_name_subtitle = 2131820636;

    public static final int create_and_edit_pack_name_title = 2131820637;

    public static final int create_and_edit_pack_type_subtitle = 2131820638;

    public static final int create_and_edit_pack_type_title = 2131820639;

    public static final int create_new_pack_sheet_button_text = 2131820640;

    public static final int create_new_pack_sheet_subtitle = 2131820641;

    public static final int create_new_pack_sheet_title = 2131820642;

    public static final int delete_sticker_to_pack_subtitle = 2131820643;

    public static final int delete_sticker_to_pack_title = 2131820644;

    public static final int details_add_to = 2131820645;

    public static final int details_add_to_whatsapp = 2131820646;

    public static final int details_banner_id = 2131820647;

    public static final int details_follow_me = 2131820648;

    public static final int details_install_cancel = 2131820649;

    public static final int details_install_correct = 2131820650;

    public static final int details_install_error = 2131820651;

    public static final int details_pack_added = 2131820652;

    public static final int details_requiere_more_stickers = 2131820653;

    public static final int details_subtitle_info = 2131820654;

    public static final int details_title = 2131820655;

    public static final int details_unlock_pack = 2131820656;

    public static final int details_unlock_watch = 2131820657;

    public static final int details_update_whatsapp = 2131820658;

    public static final int details_whatsapp = 2131820659;

    public static final int discover_fragment_empty_title = 2131820660;

    public static final int discover_sheet_fav = 2131820661;

    public static final int discover_sheet_pack = 2131820662;

    public static final int discover_sheet_subtitle = 2131820663;

    public static final int discover_sheet_title = 2131820664;

    public static final int edit_new_pack_sheet_button_text = 2131820665;

    public static final int edit_new_pack_sheet_subtitle = 2131820666;

    public static final int edit_new_pack_sheet_title = 2131820667;

    public static final int favorite_fragment_empty_subtitle = 2131820676;

    public static final int favorite_fragment_empty_title = 2131820677;

    public static final int general_error_geoblock = 2131820678;

    public static final int general_error_no_internet = 2131820679;

    public static final int general_loading_app = 2131820680;

    public static final int general_simple_loading_app = 2131820681;

    public static final int general_text_all = 2131820682;

    public static final int general_text_animated = 2131820683;

    public static final int general_text_new_pack = 2131820684;

    public static final int general_text_static = 2131820685;

    public static final int home_fragment_empty_title = 2131820687;

    public static final int interstitial_rewarded_sticker_id = 2131820689;

    public static final int interstitial_simple_base = 2131820690;

    public static final int interstitial_simple_sticker_id = 2131820691;

    public static final int main_follow_me = 2131820710;

    public static final int main_toolbar_title_discover = 2131820711;

    public static final int main_toolbar_title_favs = 2131820712;

    public static final int main_toolbar_title_home = 2131820713;

    public static final int main_toolbar_title_mypacks = 2131820714;

    public static final int my_list_packs_fragment_empty_list = 2131820803;

    public static final int my_list_packs_fragment_empty_sublist = 2131820804;

    public static final int need_wapp_install_okey = 2131820810;

    public static final int need_wapp_install_subtitle = 2131820811;

    public static final int need_wapp_install_subtitle_three = 2131820812;

    public static final int need_wapp_install_subtitle_two = 2131820813;

    public static final int need_wapp_install_title = 2131820814;

    public static final int o_menu_item_1_status = 2131820818;

    public static final int o_menu_item_1_store = 2131820819;

    public static final int o_menu_item_1_store_url = 2131820820;

    public static final int o_menu_item_1_title = 2131820821;

    public static final int o_menu_item_1_ver = 2131820822;

    public static final int o_menu_item_2_locate = 2131820823;

    public static final int o_menu_item_2_title = 2131820824;

    public static final int o_menu_item_2_user = 2131820825;

    public static final int o_menu_item_3_ai = 2131820826;

    public static final int o_menu_item_3_api = 2131820827;

    public static final int o_menu_item_3_title = 2131820828;

    public static final int open_app_ad_id = 2131820837;

    public static final int open_link_button = 2131820838;

    public static final int open_link_subtitle = 2131820839;

    public static final int open_link_title = 2131820840;

    public static final int pack_set_author = 2131820841;

    public static final int pack_set_name = 2131820842;

    public static final int pack_set_stickers = 2131820843;

    public static final int pack_set_type = 2131820844;

    public static final int policies_and_terms = 2131820850;

    public static final int privicy_policy = 2131820851;

    public static final int read_more = 2131820852;

    public static final int report_item_1 = 2131820853;

    public static final int report_item_2 = 2131820854;

    public static final int report_item_3 = 2131820855;

    public static final int report_item_4 = 2131820856;

    public static final int report_report = 2131820857;

    public static final int report_select_one = 2131820858;

    public static final int report_send = 2131820859;

    public static final int report_title = 2131820860;

    public static final int splash_connecting = 2131820874;

    public static final int splash_consolidating = 2131820875;

    public static final int splash_downloading = 2131820876;

    public static final int splash_force_connect = 2131820877;

    public static final int splash_legal_notice = 2131820878;

    public static final int splash_noapi_access = 2131820879;

    public static final int splash_noapi_access_unstable = 2131820880;

    public static final int splash_nointernet = 2131820881;

    public static final int splash_verifying = 2131820882;

    public static final int sticker_pack_list_item_pack_author = 2131820884;

    public static final int sticker_pack_list_item_pack_name = 2131820885;

    public static final int sticker_pack_list_item_pack_stickers = 2131820886;

    public static final int sticker_pack_list_item_pack_type = 2131820887;

    public static final int update_downloaded = 2131820888;

    public static final int update_restart = 2131820889;

    public static final int video_rewarded_sticker_id = 2131820890;
  }

  public static final class style {
    private style() {}

    public static final int BottomDialogAnim = 2131886370;

    public static final int CircleImage = 2131886374;

    public static final int MyTextInputOutlinedDense = 2131886401;

    public static final int Theme_StickerAPI = 2131886781;

    public static final int TransparentBottomSheet = 2131886902;

    public static final int TransparentBottomSheetDialog = 2131886903;
  }

  public static final class xml {
    private xml() {}

    public static final int backup_rules = 2132017152;

    public static final int data_extraction_rules = 2132017153;
  }
}
