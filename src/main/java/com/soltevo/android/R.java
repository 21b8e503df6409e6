package com.soltevo.android;

public final class R
{
	private R() {}

	public static final class drawable
	{
		public static int ic_launcher_background = 0x7f010000;
		public static int ic_launcher_foreground = 0x7f010001;
		private drawable() {}
	}

	public static final class mipmap
	{
		public static int ic_launcher = 0x7f020000;
		public static int ic_launcher_round = 0x7f020001;
		private mipmap() {}
	}

	public static final class style
	{
		public static int GameTheme = 0x7f030000;
		public static int SetupTheme = 0x7f030001;
		private style() {}
	}

	public static final class xml
	{
		public static int game_mode_config = 0x7f040000;
		private xml() {}
	}
}
