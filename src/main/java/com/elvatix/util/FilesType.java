/*
 * Maps file-name extensions to category strings: "apk", "archive", "audio", "video", "image",
 * "text" or "folder". Both lookups take the text from the last dot, lowercase it and scan the
 * table from the top, returning the first match's category. A name with no dot, or with an
 * extension not in the table, gives "folder". The table's ".bin" and ".exe" entries also give
 * "folder".
 */
package com.elvatix.util;

import android.annotation.SuppressLint;

import java.io.File;

@SuppressLint({ "DefaultLocale" })
public class FilesType {

	// Order matters because the first match wins. ".rm" and ".m4v" appear under audio and again
	// under video, so both report "audio"; the repeated ".cpp" rows change nothing. Keys include
	// the leading dot and are lowercase, matching the key built in the lookups.
	private final String[][] Files_MapTable = {

			{ ".bin", "folder" },
			{ ".exe", "folder" },
			{ ".apk", "apk" },

			{ ".7z", "archive" },
			{ ".ace", "archive" },
			{ ".arc", "archive" },
			{ ".arj", "archive" },
			{ ".bz2", "archive" },
			{ ".bzip2", "archive" },
			{ ".cab", "archive" },
			{ ".cfs", "archive" },
			{ ".cpt", "archive" },
			{ ".crx", "archive" },
			{ ".dgca", "archive" },
			{ ".dmg", "archive" },
			{ ".egg", "archive" },
			{ ".gca", "archive" },
			{ ".gtar", "archive" },
			{ ".gz", "archive" },
			{ ".gzip", "archive" },
			{ ".hqx", "archive" },
			{ ".jar", "archive" },
			{ ".kgb", "archive" },
			{ ".lha", "archive" },
			{ ".lzh", "archive" },
			{ ".lzip", "archive" },
			{ ".lzma", "archive" },
			{ ".lzo", "archive" },
			{ ".lzop", "archive" },
			{ ".lzx", "archive" },
			{ ".mpq", "archive" },
			{ ".pak", "archive" },
			{ ".pal", "archive" },
			{ ".paz", "archive" },
			{ ".pea", "archive" },
			{ ".qda", "archive" },
			{ ".rar", "archive" },
			{ ".rzip", "archive" },
			{ ".sit", "archive" },
			{ ".sq", "archive" },
			{ ".sqx", "archive" },
			{ ".tar", "archive" },
			{ ".taz", "archive" },
			{ ".tb2", "archive" },
			{ ".tbz", "archive" },
			{ ".tbz2", "archive" },
			{ ".tgz", "archive" },
			{ ".tlz", "archive" },
			{ ".txz", "archive" },
			{ ".tz", "archive" },
			{ ".uda", "archive" },
			{ ".uharc", "archive" },
			{ ".xar", "archive" },
			{ ".xz", "archive" },
			{ ".z", "archive" },
			{ ".zim", "archive" },
			{ ".zip", "archive" },
			{ ".zoo", "archive" },

			{ ".3gp", "audio" },
			{ ".aac", "audio" },
			{ ".acp", "audio" },
			{ ".aif", "audio" },
			{ ".aifc", "audio" },
			{ ".aiff", "audio" },
			{ ".au", "audio" },
			{ ".cda", "audio" },
			{ ".flac", "audio" },
			{ ".m3u", "audio" },
			{ ".m4a", "audio" },
			{ ".m4b", "audio" },
			{ ".m4p", "audio" },
			{ ".m4r", "audio" },
			{ ".m4v", "audio" },
			{ ".mka", "audio" },
			{ ".mp2", "audio" },
			{ ".mp3", "audio" },
			{ ".mpga", "audio" },
			{ ".oga", "audio" },
			{ ".ra", "audio" },
			{ ".rm", "audio" },
			{ ".wav", "audio" },
			{ ".wma", "audio" },

			{ ".asf", "video" },
			{ ".avi", "video" },
			{ ".dat", "video" },
			{ ".divx", "video" },
			{ ".fla", "video" },
			{ ".flv", "video" },
			{ ".m2v", "video" },
			{ ".m4u", "video" },
			{ ".m4v", "video" },
			{ ".mkv", "video" },
			{ ".mng", "video" },
			{ ".mov", "video" },
			{ ".mp4", "video" },
			{ ".mpc", "video" },
			{ ".mpe", "video" },
			{ ".mpeg", "video" },
			{ ".mpg", "video" },
			{ ".mpg4", "video" },
			{ ".ogg", "video" },
			{ ".ogv", "video" },
			{ ".qt", "video" },
			{ ".rm", "video" },
			{ ".rmvb", "video" },
			{ ".rv", "video" },
			{ ".swf", "video" },
			{ ".vob", "video" },
			{ ".wmv", "video" },

			{ ".3fr", "image" },
			{ ".agp", "image" },
			{ ".ai", "image" },
			{ ".ari", "image" },
			{ ".arw", "image" },
			{ ".bay", "image" },
			{ ".bmp", "image" },
			{ ".cap", "image" },
			{ ".cdr", "image" },
			{ ".cpc", "image" },
			{ ".cpi", "image" },
			{ ".cr2", "image" },
			{ ".crw", "image" },
			{ ".dcr", "image" },
			{ ".dcs", "image" },
			{ ".dng", "image" },
			{ ".drf", "image" },
			{ ".eip", "image" },
			{ ".erf", "image" },
			{ ".fff", "image" },
			{ ".gif", "image" },
			{ ".ico", "image" },
			{ ".iff", "image" },
			{ ".iiq", "image" },
			{ ".ilbm", "image" },
			{ ".ima", "image" },
			{ ".j2c", "image" },
			{ ".jfi", "image" },
			{ ".jfif", "image" },
			{ ".jp2", "image" },
			{ ".jpeg", "image" },
			{ ".jpg", "image" },
			{ ".k25", "image" },
			{ ".kdc", "image" },
			{ ".lbm", "image" },
			{ ".mef", "image" },
			{ ".mos", "image" },
			{ ".mrw", "image" },
			{ ".nef", "image" },
			{ ".nrw", "image" },
			{ ".obm", "image" },
			{ ".orf", "image" },
			{ ".pct", "image" },
			{ ".pdd", "image" },
			{ ".pef", "image" },
			{ ".pic", "image" },
			{ ".pict", "image" },
			{ ".png", "image" },
			{ ".ppm", "image" },
			{ ".psd", "image" },
			{ ".psp", "image" },
			{ ".ptx", "image" },
			{ ".pxn", "image" },
			{ ".r3d", "image" },
			{ ".raf", "image" },
			{ ".raw", "image" },
			{ ".rw2", "image" },
			{ ".rwl", "image" },
			{ ".rwz", "image" },
			{ ".sr2", "image" },
			{ ".srf", "image" },
			{ ".srw", "image" },
			{ ".svg", "image" },
			{ ".svgz", "image" },
			{ ".tga", "image" },
			{ ".tif", "image" },
			{ ".tiff", "image" },
			{ ".tpic", "image" },
			{ ".wdp", "image" },
			{ ".x3f", "image" },
			
			{".as","text"},
			{".asp","text"},
			{".bsh","text"},
			{".c","text"},
			{".cc","text"},
			{".chm","text"},
			{".class","text"},
			{".conf","text"},
			{".cpp","text"},
			{".cpp","text"},
			{".cpp","text"},
			{".cs","text"},
			{".css" ,"text"},
			{".cxx" ,"text"},
			{".doc" ,"text"},
			{".docx","text"},
			{".f" ,"text"},
			{".f2k","text"},
			{".f90","text"},
			{".f95","text"},
			{".for","text"},
			{".h" ,"text"},	
			{".hlp","text"},
			{".hpp","text"},
			{".htm","text"},
			{".html","text"},
			{".hxx","text"},
			{".inc","text"},
			{".inf","text"},
			{".ini","text"},
			{".java","text"},
			{".js" ,"text"},
			{".jsp","text"},
			{".log","text"},
			{".ltx","text"},
			{".lua","text"},
			{".m" ,"text"},
			{".mak","text"},
			{".mht","text"},
			{".mhtml","text"},
			{".msg","text"},
			{".mx" ,"text"},
			{".nfo","text"},
			{".nsh","text"},
			{".nsi","text"},
			{".odf","text"},
			{".pas","text"},
			{".pdf","text"},
			{".php","text"},
			{".phtml","text"},
			{".pl" ,"text"},
			{".pm" ,"text"},
			{".pps" ,"text"},
			{".ppt" ,"text"},
			{".pptx","text"},
			{".prj","text"},
			{".prop","text"},
			{".py" ,"text"},
			{".rb" ,"text"},
			{".rc" ,"text"},
			{".rtf" ,"text"},
			{".sh" ,"text"},
			{".shtml","text"},
			{".sql" ,"text"},
			{".tex" ,"text"},
			{".txt" ,"text"},
			{".vb" ,"text"},
			{".vbs" ,"text"},
			{".wps" ,"text"},
			{".xhtml","text"},
			{".xml" ,"text"},

	};

	// Uses only file.getName(), so dots in parent directory names cannot affect the result. For
	// example, "Song.MP3" becomes ".mp3", which gives "audio", and "README" has no dot, which
	// gives "folder".
	@SuppressLint("DefaultLocale")
	public String getFilesType(File file) {

		int index;
		String filesType_Temp = "folder";
		String fName = file.getName();

		// Takes the last extension only: "backup.tar.gz" gives ".gz", which is "archive". A
		// dotfile such as ".profile" gives index 0, so the whole name becomes the key.
		index = fName.lastIndexOf(".");
		if (index >= 0) {
			// toLowerCase uses the default locale.
			String end = fName.substring(index, fName.length())
					.toLowerCase();
			// Linear scan, so each call costs time in proportion to the table's length.
			for (int i = 0; i < Files_MapTable.length; i++) {
				if (end.equals(Files_MapTable[i][0])) {
					filesType_Temp = Files_MapTable[i][1];
					return filesType_Temp;
				}
			}
		}
		return filesType_Temp;
	}

	// Works on the whole string, so with a full path the last dot may sit in a directory name. For
	// example, "/sdcard/my.dir/readme" gives ".dir/readme", which matches nothing and returns
	// "folder". A trailing dot gives "." and also returns "folder".
	public String getFilesType(String path) {
		int index;
		String filesType_Temp = "folder";
		String fName = path;

		index = fName.lastIndexOf(".");
		if (index >= 0) {
			String end = fName.substring(index, fName.length())
					.toLowerCase();
			for (int i = 0; i < Files_MapTable.length; i++) {
				if (end.equals(Files_MapTable[i][0])) {
					filesType_Temp = Files_MapTable[i][1];
					return filesType_Temp;
				}
			}
		}
		return filesType_Temp;
	}
}
