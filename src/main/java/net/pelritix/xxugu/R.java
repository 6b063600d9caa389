package net.pelritix.xxugu;

public final class R {

    public static final class attr {
    }

    public static final class color {
        public static final int AliceBlue = 2131099696;
        public static final int AntiqueWhite = 2131099686;
        public static final int Aqua = 2131099776;
        public static final int Aquamarine = 2131099749;
        public static final int Azure = 2131099694;
        public static final int Beige = 2131099691;
        public static final int Bisque = 2131099665;
        public static final int Black = 2131099791;
        public static final int BlanchedAlmond = 2131099663;
        public static final int Blue = 2131099787;
        public static final int BlueViolet = 2131099742;
        public static final int Brown = 2131099730;
        public static final int BurlyWood = 2131099704;
        public static final int CadetBlue = 2131099760;
        public static final int Chartreuse = 2131099750;
        public static final int Chocolate = 2131099714;
        public static final int Coral = 2131099675;
        public static final int CornflowerBlue = 2131099759;
        public static final int Cornsilk = 2131099659;
        public static final int Crimson = 2131099707;
        public static final int Cyan = 2131099777;
        public static final int DarkBlue = 2131099789;
        public static final int DarkCyan = 2131099783;
        public static final int DarkGoldenrod = 2131099722;
        public static final int DarkGray = 2131099729;
        public static final int DarkGreen = 2131099786;
        public static final int DarkKhaki = 2131099719;
        public static final int DarkMagenta = 2131099740;
        public static final int DarkOliveGreen = 2131099761;
        public static final int DarkOrange = 2131099674;
        public static final int DarkOrchid = 2131099733;
        public static final int DarkRed = 2131099741;
        public static final int DarkSalmon = 2131099701;
        public static final int DarkSeaGreen = 2131099738;
        public static final int DarkSlateBlue = 2131099764;
        public static final int DarkSlateGray = 2131099770;
        public static final int DarkTurquoise = 2131099781;
        public static final int DarkViolet = 2131099735;
        public static final int DeepPink = 2131099679;
        public static final int DeepSkyBlue = 2131099782;
        public static final int DimGray = 2131099757;
        public static final int DodgerBlue = 2131099774;
        public static final int FireBrick = 2131099723;
        public static final int FloralWhite = 2131099656;
        public static final int ForestGreen = 2131099772;
        public static final int Fuchsia = 2131099680;
        public static final int GREY = 2131099651;
        public static final int Gainsboro = 2131099706;
        public static final int GhostWhite = 2131099688;
        public static final int Gold = 2131099669;
        public static final int Goldenrod = 2131099709;
        public static final int Gray = 2131099745;
        public static final int Green = 2131099785;
        public static final int GreenYellow = 2131099727;
        public static final int Honeydew = 2131099695;
        public static final int HotPink = 2131099676;
        public static final int IcsBlue = 2131099792;
        public static final int IcsBrown = 2131099794;
        public static final int IcsDarkBlue = 2131099793;
        public static final int IcsDarkBrown = 2131099795;
        public static final int IndianRed = 2131099716;
        public static final int Indigo = 2131099762;
        public static final int Ivory = 2131099652;
        public static final int Khaki = 2131099697;
        public static final int Lavender = 2131099702;
        public static final int LavenderBlush = 2131099661;
        public static final int LawnGreen = 2131099751;
        public static final int LemonChiffon = 2131099658;
        public static final int LightBlue = 2131099728;
        public static final int LightCoral = 2131099698;
        public static final int LightCyan = 2131099703;
        public static final int LightGoldenrodYellow = 2131099684;
        public static final int LightGreen = 2131099737;
        public static final int LightGrey = 2131099712;
        public static final int LightPink = 2131099671;
        public static final int LightSalmon = 2131099673;
        public static final int LightSeaGreen = 2131099773;
        public static final int LightSkyBlue = 2131099743;
        public static final int LightSlateGray = 2131099753;
        public static final int LightSteelBlue = 2131099725;
        public static final int LightYellow = 2131099653;
        public static final int Lime = 2131099779;
        public static final int LimeGreen = 2131099769;
        public static final int Linen = 2131099685;
        public static final int Magenta = 2131099681;
        public static final int Maroon = 2131099748;
        public static final int MediumAquamarine = 2131099758;
        public static final int MediumBlue = 2131099788;
        public static final int MediumOrchid = 2131099721;
        public static final int MediumPurple = 2131099736;
        public static final int MediumSeaGreen = 2131099768;
        public static final int MediumSlateBlue = 2131099752;
        public static final int MediumSpringGreen = 2131099780;
        public static final int MediumTurquoise = 2131099763;
        public static final int MediumVioletRed = 2131099717;
        public static final int MidnightBlue = 2131099775;
        public static final int MintCream = 2131099689;
        public static final int MistyRose = 2131099664;
        public static final int Moccasin = 2131099666;
        public static final int NavajoWhite = 2131099667;
        public static final int Navy = 2131099790;
        public static final int OldLace = 2131099683;
        public static final int Olive = 2131099746;
        public static final int OliveDrab = 2131099755;
        public static final int Orange = 2131099672;
        public static final int OrangeRed = 2131099678;
        public static final int Orchid = 2131099710;
        public static final int PaleGoldenrod = 2131099699;
        public static final int PaleGreen = 2131099734;
        public static final int PaleTurquoise = 2131099726;
        public static final int PaleVioletRed = 2131099708;
        public static final int PapayaWhip = 2131099662;
        public static final int PeachPuff = 2131099668;
        public static final int Peru = 2131099715;
        public static final int Pink = 2131099670;
        public static final int Plum = 2131099705;
        public static final int PowderBlue = 2131099724;
        public static final int Purple = 2131099747;
        public static final int Red = 2131099682;
        public static final int RosyBrown = 2131099720;
        public static final int RoyalBlue = 2131099766;
        public static final int SaddleBrown = 2131099739;
        public static final int Salmon = 2131099687;
        public static final int SandyBrown = 2131099693;
        public static final int SeaGreen = 2131099771;
        public static final int Seashell = 2131099660;
        public static final int Sienna = 2131099731;
        public static final int Silver = 2131099718;
        public static final int SkyBlue = 2131099744;
        public static final int SlateBlue = 2131099756;
        public static final int SlateGray = 2131099754;
        public static final int Snow = 2131099655;
        public static final int SpringGreen = 2131099778;
        public static final int SteelBlue = 2131099765;
        public static final int Tan = 2131099713;
        public static final int Teal = 2131099784;
        public static final int Thistle = 2131099711;
        public static final int Tomato = 2131099677;
        public static final int Turquoise = 2131099767;
        public static final int Violet = 2131099700;
        public static final int Wheat = 2131099692;
        public static final int White = 2131099650;
        public static final int WhiteSmoke = 2131099690;
        public static final int Yellow = 2131099654;
        public static final int YellowGreen = 2131099732;
        public static final int background_light_grey = 2131099648;
        public static final int holo_blue = 2131099657;
        public static final int pressed_mystyle = 2131099649;
    }

    public static final class dimen {
        public static final int activity_horizontal_margin = 2131165184;
        public static final int activity_vertical_margin = 2131165185;
    }

    public static final class drawable {
        public static final int ab_solid_mystyle_blue = 2130837504;
        public static final int ab_solid_mystyle_green = 2130837505;
        public static final int ab_solid_mystyle_purple = 2130837506;
        public static final int ab_solid_mystyle_red = 2130837507;
        public static final int action_search = 2130837508;
        public static final int android = 2130837509;
        public static final int apk = 2130837510;
        public static final int archive = 2130837511;
        public static final int background = 2130837512;
        public static final int background_pressed = 2130837513;
        public static final int bg_search = 2130837514;
        public static final int custom_button = 2130837515;
        public static final int delete = 2130837516;
        public static final int directory = 2130837517;
        public static final int documents = 2130837518;
        public static final int drawer_shadow = 2130837519;
        public static final int ic_drawer = 2130837520;
        public static final int ic_launcher = 2130837521;
        public static final int menu_dropdown_panel_mystyle_red = 2130837522;
        public static final int movies = 2130837523;
        public static final int music = 2130837524;
        public static final int pictures = 2130837525;
        public static final int search = 2130837526;
        public static final int search_white = 2130837527;
    }

    public static final class id {
        public static final int aboutUs = 2131427365;
        public static final int bCancelSelection = 2131427338;
        public static final int bSearchButton = 2131427336;
        public static final int background = 2131427332;
        public static final int bcRow = 2131427358;
        public static final int cancelSelectionLayout = 2131427337;
        public static final int cbReadGroup = 2131427349;
        public static final int cbReadOthers = 2131427353;
        public static final int cbReadOwner = 2131427345;
        public static final int cbWriteGroup = 2131427350;
        public static final int cbWriteOthers = 2131427354;
        public static final int cbWriteOwner = 2131427346;
        public static final int cbXOthers = 2131427355;
        public static final int cbXOwner = 2131427347;
        public static final int cbxGroup = 2131427351;
        public static final int changeDir = 2131427366;
        public static final int contextMultiCopy = 2131427364;
        public static final int contextMultiDelete = 2131427363;
        public static final int detail = 2131427361;
        public static final int detailRight = 2131427362;
        public static final int etSearch = 2131427335;
        public static final int exit = 2131427369;
        public static final int fileCount = 2131427334;
        public static final int foldername = 2131427357;
        public static final int foldernametext = 2131427356;
        public static final int icon = 2131427359;
        public static final int imageView1 = 2131427328;
        public static final int path = 2131427333;
        public static final int preferences = 2131427368;
        public static final int rowtext = 2131427360;
        public static final int selectMenu = 2131427367;
        public static final int spinner1 = 2131427330;
        public static final int spinner2 = 2131427331;
        public static final int textView1 = 2131427329;
        public static final int textView4 = 2131427348;
        public static final int textView6 = 2131427344;
        public static final int textView7 = 2131427352;
        public static final int tvEX = 2131427343;
        public static final int tvNothing = 2131427340;
        public static final int tvP = 2131427339;
        public static final int tvRead = 2131427341;
        public static final int tvWrite = 2131427342;
    }

    public static final class menu {
        public static final int contextual = 2131361792;
        public static final int main = 2131361793;
    }

    public static final class array {
        public static final int dropdown = 2131034112;
        public static final int filter = 2131034113;
        public static final int list = 2131034114;
        public static final int lValues = 2131034115;
        public static final int sizeModeValues = 2131034119;
        public static final int viewModeValues = 2131034117;
        public static final int sizeMode = 2131034118;
        public static final int viewMode = 2131034116;
    }

    public static final class layout {
        public static final int actionbar_item = 2130903040;
        public static final int activity_main = 2130903041;
        public static final int bg_card = 2130903042;
        public static final int bg_search_dark = 2130903043;
        public static final int custom_button_light = 2130903044;
        public static final int custom_button_player_blue = 2130903045;
        public static final int custom_button_player_green = 2130903046;
        public static final int custom_button_player_purple = 2130903047;
        public static final int custom_button_player_red = 2130903048;
        public static final int dialog_change_perms = 2130903049;
        public static final int dialog_new_folder = 2130903050;
        public static final int row = 2130903051;
    }

    public static final class string {
        public static final int about = 2131230751;
        public static final int abouta = 2131230724;
        public static final int action_settings = 2131230722;
        public static final int app_name = 2131230720;
        public static final int cancel = 2131230729;
        public static final int changeDir = 2131230736;
        public static final int chooseS = 2131230739;
        public static final int chooseStorage = 2131230737;
        public static final int chooseStorageStart = 2131230738;
        public static final int copy = 2131230731;
        public static final int crash_toast_text = 2131230748;
        public static final int delete = 2131230745;
        public static final int details = 2131230743;
        public static final int drawer_close = 2131230726;
        public static final int drawer_open = 2131230725;
        public static final int exit = 2131230728;
        public static final int hello_world = 2131230723;
        public static final int modified = 2131230735;
        public static final int name = 2131230740;
        public static final int path = 2131230733;
        public static final int perm = 2131230744;
        public static final int permissions = 2131230742;
        public static final int rename = 2131230732;
        public static final int reset = 2131230727;
        public static final int search = 2131230750;
        public static final int selectmulti = 2131230747;
        public static final int share = 2131230730;
        public static final int size = 2131230734;
        public static final int sizelist = 2131230746;
        public static final int sort = 2131230721;
        public static final int summarysizelist = 2131230749;
        public static final int type = 2131230741;
    }

    public static final class style {
        public static final int ActionBar_Solid_MystyleBlue = 2131296260;
        public static final int ActionBar_Solid_MystyleGreen = 2131296262;
        public static final int ActionBar_Solid_MystylePurple = 2131296266;
        public static final int ActionBar_Solid_MystyleRed = 2131296264;
        public static final int AppBaseTheme = 2131296256;
        public static final int AppTheme = 2131296257;
        public static final int BlackTheme = 2131296258;
        public static final int BlueTheme = 2131296259;
        public static final int GreenTheme = 2131296261;
        public static final int PurpleTheme = 2131296265;
        public static final int RedTheme = 2131296263;
    }

    public static final class xml {
        public static final int prefs = 2130968576;
    }
}
