package au.com.norlenex.mine;

/**
 * Wrapper for resource IDs.
 */
public final class R {
	public static final class array {
		public static final int complete_easy = 0x7f050000;
		public static final int complete_hard = 0x7f050001;
		public static final int save_failed = 0x7f05000e;
		public static final int saw_message = 0x7f050002;
		public static final int scroll = 0x7f050010;
		public static final int steal_from_shop = 0x7f050011;
		public static final int tutorial_backpack_full = 0x7f050012;
		public static final int tutorial_dig_down = 0x7f050003;
		public static final int tutorial_freeplay = 0x7f050013;
		public static final int tutorial_freeplay_start = 0x7f050015;
		public static final int tutorial_inventory = 0x7f05000a;
		public static final int tutorial_ladder = 0x7f05000c;
		public static final int tutorial_lift = 0x7f050009;
		public static final int tutorial_low_stamina = 0x7f050008;
		public static final int tutorial_rock = 0x7f05000d;
		public static final int tutorial_save = 0x7f050004;
		public static final int tutorial_seismic = 0x7f050005;
		public static final int tutorial_shop = 0x7f05000b;
		public static final int tutorial_sign = 0x7f050014;
		public static final int tutorial_stamina = 0x7f050007;
		public static final int tutorial_start = 0x7f05000f;
		public static final int tutorial_stuck = 0x7f050006;
	}

	public static final class attr {
	}


	public static final class drawable {		
	    public static final int a = 0x7f020000;
	    public static final int aboutbutton = 0x7f020001;
	    public static final int aboutoff = 0x7f020002;
	    public static final int abouton = 0x7f020003;
	    public static final int achieve = 0x7f020004;
	    public static final int achieve_on = 0x7f020005;
	    public static final int achievementsbutton = 0x7f020006;
	    public static final int b = 0x7f020007;
	    public static final int back = 0x7f020008;
	    public static final int back_on = 0x7f020009;
	    public static final int beacon = 0x7f02000a;
	    public static final int biggem = 0x7f02000b;
	    public static final int block_blue = 0x7f02000c;
	    public static final int block_coal = 0x7f02000d;
	    public static final int block_diamond = 0x7f02000e;
	    public static final int block_dirt = 0x7f02000f;
	    public static final int block_dirt2 = 0x7f020010;
	    public static final int block_dirt3 = 0x7f020011;
	    public static final int block_gold = 0x7f020012;
	    public static final int block_green = 0x7f020013;
	    public static final int block_iron = 0x7f020014;
	    public static final int block_map = 0x7f020015;
	    public static final int block_platinum = 0x7f020016;
	    public static final int block_red = 0x7f020017;
	    public static final int block_sblack = 0x7f020018;
	    public static final int block_sgreen = 0x7f020019;
	    public static final int block_silver = 0x7f02001a;
	    public static final int block_sred = 0x7f02001b;
	    public static final int block_stone = 0x7f02001c;
	    public static final int block_swhite = 0x7f02001d;
	    public static final int block_uranium = 0x7f02001e;
	    public static final int bp = 0x7f02001f;
	    public static final int bronze = 0x7f020020;
	    public static final int bubble = 0x7f020021;
	    public static final int c = 0x7f020022;
	    public static final int camp = 0x7f020023;
	    public static final int cancel = 0x7f020024;
	    public static final int cash = 0x7f020025;
	    public static final int challenges = 0x7f020026;
	    public static final int challenges_on = 0x7f020027;
	    public static final int challengesbutton = 0x7f020028;
	    public static final int comma = 0x7f020029;
	    public static final int cowr = 0x7f02002a;
	    public static final int cowrl = 0x7f02002b;
	    public static final int crackslarge = 0x7f02002c;
	    public static final int cracksmid = 0x7f02002d;
	    public static final int crackssmall = 0x7f02002e;
	    public static final int d = 0x7f02002f;
	    public static final int dollar = 0x7f020030;
	    public static final int drill = 0x7f020031;
	    public static final int drill_l = 0x7f020032;
	    public static final int drill_r = 0x7f020033;
	    public static final int e = 0x7f020034;
	    public static final int easy = 0x7f020035;
	    public static final int easy_button = 0x7f020036;
	    public static final int easy_s = 0x7f020037;
	    public static final int eight = 0x7f020038;
	    public static final int em = 0x7f020039;
	    public static final int emptyslot = 0x7f02003a;
	    public static final int emptyslot_button = 0x7f02003b;
	    public static final int emptyslot_s = 0x7f02003c;
	    public static final int entrance = 0x7f02003d;
	    public static final int extreme = 0x7f02003e;
	    public static final int extreme_button = 0x7f02003f;
	    public static final int extreme_s = 0x7f020040;
	    public static final int f = 0x7f020041;
	    public static final int five = 0x7f020042;
	    public static final int floor = 0x7f020043;
	    public static final int fossil = 0x7f020044;
	    public static final int four = 0x7f020045;
	    public static final int fs = 0x7f020046;
	    public static final int g = 0x7f020047;
	    public static final int go_in = 0x7f020048;
	    public static final int gold = 0x7f020049;
	    public static final int h = 0x7f02004a;
	    public static final int hard = 0x7f02004b;
	    public static final int hard_button = 0x7f02004c;
	    public static final int hard_s = 0x7f02004d;
	    public static final int i = 0x7f02004e;
	    public static final int j = 0x7f02004f;
	    public static final int k = 0x7f020050;
	    public static final int kids = 0x7f020051;
	    public static final int kids_button = 0x7f020052;
	    public static final int kids_s = 0x7f020053;
	    public static final int l = 0x7f020054;
	    public static final int ladderimg = 0x7f020055;
	    public static final int lantern = 0x7f020056;
	    public static final int left = 0x7f020057;
	    public static final int left_on = 0x7f020058;
	    public static final int lefton = 0x7f020059;
	    public static final int lift_bottom = 0x7f02005a;
	    public static final int lift_cage = 0x7f02005b;
	    public static final int lift_cageupgrade = 0x7f02005c;
	    public static final int lift_shaft = 0x7f02005d;
	    public static final int lift_top = 0x7f02005e;
	    public static final int loading = 0x7f02005f;
	    public static final int logodd = 0x7f020060;
	    public static final int m = 0x7f020061;
	    public static final int map = 0x7f020062;
	    public static final int medium = 0x7f020063;
	    public static final int medium_button = 0x7f020064;
	    public static final int medium_s = 0x7f020065;
	    public static final int menu_bg = 0x7f020066;
	    public static final int menu_bp = 0x7f020067;
	    public static final int menu_br = 0x7f020068;
	    public static final int menu_tl = 0x7f020069;
	    public static final int menusf = 0x7f02006a;
	    public static final int miner3_l = 0x7f02006b;
	    public static final int miner3_lnp = 0x7f02006c;
	    public static final int miner3_r = 0x7f02006d;
	    public static final int miner3_rnp = 0x7f02006e;
	    public static final int miner3l_2 = 0x7f02006f;
	    public static final int miner3l_3 = 0x7f020070;
	    public static final int miner3l_4 = 0x7f020071;
	    public static final int miner3l_5 = 0x7f020072;
	    public static final int miner3r_2 = 0x7f020073;
	    public static final int miner3r_3 = 0x7f020074;
	    public static final int miner3r_4 = 0x7f020075;
	    public static final int miner3r_5 = 0x7f020076;
	    public static final int n = 0x7f020077;
	    public static final int nine = 0x7f020078;
	    public static final int no = 0x7f020079;
	    public static final int nopickaxe = 0x7f02007a;
	    public static final int o = 0x7f02007b;
	    public static final int of_achievement_icon_frame = 0x7f02007c;
	    public static final int of_achievement_icon_locked = 0x7f02007d;
	    public static final int of_achievement_icon_unlocked = 0x7f02007e;
	    public static final int of_achievement_notification_bkg = 0x7f02007f;
	    public static final int of_feint_points_white = 0x7f020080;
	    public static final int of_icon_dashboard_exit = 0x7f020081;
	    public static final int of_icon_dashboard_home = 0x7f020082;
	    public static final int of_icon_dashboard_settings = 0x7f020083;
	    public static final int of_icon_highscore_notification = 0x7f020084;
	    public static final int of_native_loader = 0x7f020085;
	    public static final int of_native_loader_progress = 0x7f020086;
	    public static final int of_native_loader_progress_01 = 0x7f020087;
	    public static final int of_native_loader_progress_02 = 0x7f020088;
	    public static final int of_native_loader_progress_03 = 0x7f020089;
	    public static final int of_native_loader_progress_04 = 0x7f02008a;
	    public static final int of_native_loader_progress_05 = 0x7f02008b;
	    public static final int of_native_loader_progress_06 = 0x7f02008c;
	    public static final int of_native_loader_progress_07 = 0x7f02008d;
	    public static final int of_native_loader_progress_08 = 0x7f02008e;
	    public static final int of_native_loader_progress_09 = 0x7f02008f;
	    public static final int of_native_loader_progress_10 = 0x7f020090;
	    public static final int of_native_loader_progress_11 = 0x7f020091;
	    public static final int of_native_loader_progress_12 = 0x7f020092;
	    public static final int of_notification_bkg = 0x7f020093;
	    public static final int one = 0x7f020094;
	    public static final int options = 0x7f020095;
	    public static final int options_on = 0x7f020096;
	    public static final int optionsbutton = 0x7f020097;
	    public static final int p = 0x7f020098;
	    public static final int pickaxe = 0x7f020099;
	    public static final int pickaxe_l = 0x7f02009a;
	    public static final int pickaxe_r = 0x7f02009b;
	    public static final int ping = 0x7f02009c;
	    public static final int purchase = 0x7f02009d;
	    public static final int purchaseon = 0x7f02009e;
	    public static final int q = 0x7f02009f;
	    public static final int qm = 0x7f0200a0;
	    public static final int quit = 0x7f0200a1;
	    public static final int r = 0x7f0200a2;
	    public static final int right = 0x7f0200a3;
	    public static final int right_on = 0x7f0200a4;
	    public static final int righton = 0x7f0200a5;
	    public static final int roof = 0x7f0200a6;
	    public static final int roof_floor = 0x7f0200a7;
	    public static final int s = 0x7f0200a8;
	    public static final int save = 0x7f0200a9;
	    public static final int saving = 0x7f0200aa;
	    public static final int saw = 0x7f0200ab;
	    public static final int seismic = 0x7f0200ac;
	    public static final int seven = 0x7f0200ad;
	    public static final int shop = 0x7f0200ae;
	    public static final int sign_down = 0x7f0200af;
	    public static final int sign_left = 0x7f0200b0;
	    public static final int sign_right = 0x7f0200b1;
	    public static final int sign_up = 0x7f0200b2;
	    public static final int sign_warning = 0x7f0200b3;
	    public static final int silver = 0x7f0200b4;
	    public static final int six = 0x7f0200b5;
	    public static final int sky = 0x7f0200b6;
	    public static final int slot1 = 0x7f0200b7;
	    public static final int slot1_button = 0x7f0200b8;
	    public static final int slot1_s = 0x7f0200b9;
	    public static final int slot2 = 0x7f0200ba;
	    public static final int slot2_button = 0x7f0200bb;
	    public static final int slot2_s = 0x7f0200bc;
	    public static final int slot3 = 0x7f0200bd;
	    public static final int slot3_button = 0x7f0200be;
	    public static final int slot3_s = 0x7f0200bf;
	    public static final int stamina = 0x7f0200c0;
	    public static final int startgame = 0x7f0200c1;
	    public static final int startgame_on = 0x7f0200c2;
	    public static final int startgamebutton = 0x7f0200c3;
	    public static final int support = 0x7f0200c4;
	    public static final int survival = 0x7f0200c5;
	    public static final int t = 0x7f0200c6;
	    public static final int three = 0x7f0200c7;
	    public static final int torch = 0x7f0200c8;
	    public static final int tunnel = 0x7f0200c9;
	    public static final int turf1 = 0x7f0200ca;
	    public static final int turf2 = 0x7f0200cb;
	    public static final int two = 0x7f0200cc;
	    public static final int u = 0x7f0200cd;
	    public static final int use = 0x7f0200ce;
	    public static final int useon = 0x7f0200cf;
	    public static final int v = 0x7f0200d0;
	    public static final int w = 0x7f0200d1;
	    public static final int walkway = 0x7f0200d2;
	    public static final int x = 0x7f0200d3;
	    public static final int y = 0x7f0200d4;
	    public static final int yes = 0x7f0200d5;
	    public static final int z = 0x7f0200d6;
	    public static final int ixrilia_controls = 0x7f0200d7;
	    public static final int zero = 0x7f0200d8;

		
	}
	public static final class color {
        public static final int of_transparent = 0x7f060000;
		
	}

	public static final class id {
		
		// Challenge list
		public static final int profileName = 0x7f0a0006;
		public static final int TableLayout01 = 0x7f0a0004;

		public static final int challengelistview = 0x7f0a0005;

		public static final int levelname = 0x7f0a0000;
		public static final int levelaim = 0x7f0a0001;
		public static final int levelbest = 0x7f0a0002;

		public static final int medal = 0x7f0a0003;
		
		// Loading toast
		public static final int toast_layout_root = 0x7f0a000c;

		public static final int easygame = 0x7f0a0008;

		public static final int onegame = 0x7f0a000f;

		public static final int kidsgame = 0x7f0a0007;

		public static final int hardgame = 0x7f0a000a;

		public static final int extremegame = 0x7f0a000b;

		public static final int mediumgame = 0x7f0a0009;

		public static final int threegame = 0x7f0a0011;

		public static final int text = 0x7f0a000e;

		public static final int twogame = 0x7f0a0010;

		public static final int image = 0x7f0a000d;

		// Options Screen
		public static final int sound = 0x7f0a0015;
		public static final int vibration = 0x7f0a0014;
		
		public static final int ixrilia = 0x7f0a0016;

		public static final int zeemotecontrols = 0x7f0a0017;

		// Main Menu
		public static final int playgame = 0x7f0a0018;
		public static final int challengesbutton = 0x7f0a0019;
		
		public static final int optionsbutton = 0x7f0a001a;
		
		public static final int aboutbutton = 0x7f0a001b;				
				
		public static final int progress = 0x7f0a0012;
		public static final int webview = 0x7f0a0013;
		
		public static final int home = 0x7f0a001c;
		public static final int settings = 0x7f0a001d;
		public static final int exit_feint = 0x7f0a001e;

	}

	public static final class layout {
		
		public static final int mainmenu = 0x7f030008;
		public static final int options = 0x7f03000b;
		public static final int challenges = 0x7f030003;
		public static final int about = 0x7f030000;

		public static final int difficulty = 0x7f030005;
		
		public static final int loading = 0x7f030006;
		
		public static final int aboutzeemote = 0x7f030001;
		public static final int zeemotecontrols = 0x7f03000d;
		public static final int zeemoteerror = 0x7f03000e;
		
		public static final int main = 0x7f030007;
		public static final int title = 0x7f03000c;
		public static final int challengerow = 0x7f030002;
		
		public static final int deleteslot = 0x7f030004;

		public static final int of_native_loader = 0x7f030009;

		public static final int of_webnav = 0x7f03000a;

	}

	public static final class menu {
		public static final int of_dashboard = 0x7f090000;
	}
	
	// Raw resources
	public static final class raw {
		public static final int crash = 0x7f040000;
		public static final int drill = 0x7f040001;
		public static final int drip = 0x7f040002;
		public static final int drip2 = 0x7f040003;
		public static final int hammer = 0x7f040004;
		public static final int hit = 0x7f040005;
		public static final int hit2 = 0x7f040006;
		public static final int lift = 0x7f040007;
		public static final int saw = 0x7f040008;
		public static final int sonar = 0x7f040009;
		public static final int till = 0x7f04000a;
		public static final int turn = 0x7f04000b;
	}

	public static final class string {
		public static final int app_name = 0x7f070008;
		// Options
		public static final int sound = 0x7f07000a;
		public static final int vibration = 0x7f070009;
		
		public static final int hello = 0x7f070007;

		public static final int howtodelete = 0x7f07000b;
		
		public static final int enablezeemote = 0x7f070037;	
		
		public static final int challenge_one = 0x7f07000c;
		
		public static final int challenge_one_desc = 0x7f070016;

		public static final int enable_tutorial = 0x7f070035;

		// Levels
		public static final int challenge_two = 0x7f07000d;
		public static final int challenge_three = 0x7f07000e;
		public static final int challenge_four = 0x7f07000f;
		public static final int challenge_five = 0x7f070010;
		public static final int challenge_six = 0x7f070011;
		public static final int challenge_seven = 0x7f070012;
		public static final int challenge_eight = 0x7f070013;
		public static final int challenge_nine = 0x7f070014;
		public static final int challenge_ten = 0x7f070015;

		public static final int challenge_eleven = 0x7f070038;
		
	
		public static final int challenge_two_desc = 0x7f070017;
		public static final int challenge_three_desc = 0x7f070018;
		public static final int challenge_four_desc = 0x7f070019;
		public static final int challenge_five_desc = 0x7f07001a;
		public static final int challenge_six_desc = 0x7f07001b;
		public static final int challenge_seven_desc = 0x7f07001c;
		public static final int challenge_eight_desc = 0x7f07001d;
		public static final int challenge_nine_desc = 0x7f07001e;
		public static final int challenge_ten_desc = 0x7f07001f;
		public static final int challenge_eleven_desc = 0x7f070039;
		
		// Loading toast messages
		public static final int loading = 0x7f070020;
		
		public static final int your_best = 0x7f070021;
		
		public static final int seconds = 0x7f070022;
		
		public static final int locked = 0x7f070023;

		public static final int ok = 0x7f070024;
		public static final int options = 0x7f070025;
		
		public static final int slot = 0x7f070026;
		public static final int delete = 0x7f070027;
		public static final int save_deleted = 0x7f070029;
		public static final int delete_savegame = 0x7f070028;
		public static final int cancel = 0x7f07002a;
		
		// Messages
		public static final int ladder = 0x7f07002c;
		public static final int quit = 0x7f07002b;
		public static final int support = 0x7f07002d;
		public static final int out_of_time = 0x7f07002e;
		public static final int low_stamina = 0x7f07002f;
		public static final int discovered = 0x7f070030;
		public static final int sell_for = 0x7f070031;
		public static final int remaining = 0x7f070032;
		public static final int suresave = 0x7f070033;
		public static final int surequit = 0x7f070034;
		public static final int time = 0x7f070036;
		public static final int walkway = 0x7f07003a;
		public static final int sign = 0x7f07003b;
		
	    public static final int of_offline_notification                 = 0x7f070004;
	    public static final int of_offline_notification_line2           = 0x7f070005;
	    public static final int of_score_submitted_notification         = 0x7f070006;
	    
	    public static final int of_home = 0x7f070000;
	    public static final int of_settings = 0x7f070002;
	    public static final int of_exit_feint = 0x7f070003;
	    public static final int of_banned_dialog = 0x7f070001;

	}

	public static final class style {
		public static final int OFLoading = 0x7f080000;
	}
}
