/*
 * Turns a numeric nationality code into its Chinese ethnic-group name through one switch, with no
 * state kept between calls. Codes 1 to 56, 97 and 98 have names, and every other code gives an
 * empty string.
 */
package com.hh.rfidlib;

public final class NationDealUtils {
	public static  String decodeNation(int n) {
		// Starts empty, so a code that no case matches, such as 0, 57 or a negative number,
		// returns "" rather than null.
		String str = "";
		switch (n) {
		case 1:
			str = "汉";
			break;
		case 2:
			str = "蒙古";
			break;
		case 3:
			str = "回";
			break;
		case 4:
			str = "藏"; // 藏族
			break;
		case 5:
			str = "维吾尔";
			break;
		case 6:
			str = "苗";
			break;
		case 7:
			str = "彝";
			break;
		case 8:
			str = "壮";
			break;
		case 9:
			str = "布依";
			break;
		case 10:
			str = "朝鲜";
			break;
		case 11:
			str = "满";
			break;
		case 12:
			str = "侗";
			break;
		case 13:
			str = "瑶";
			break;
		case 14:
			str = "白";
			break;
		case 15:
			str = "土家";
			break;
		case 16:
			str = "哈尼";
			break;
		case 17:
			str = "哈萨克";
			break;
		case 18:
			str = "傣";
			break;
		case 19:
			str = "黎";
			break;
		case 20:
			str = "傈僳";
			break;
		case 21:
			str = "佤";
			break;
		case 22:
			str = "畲";
			break;
		case 23:
			str = "高山";
			break;
		case 24:
			str = "拉祜";
			break;
		case 25:
			str = "水";
			break;
		case 26:
			str = "东乡";
			break;
		case 27:
			str = "纳西";
			break;
		case 28:
			str = "景颇";
			break;
		case 29:
			str = "柯尔克孜";
			break;
		case 30:
			str = "土";
			break;
		case 31:
			str = "达斡尔";
			break;
		case 32:
			str = "仫佬";
			break;
		case 33:
			str = "羌";
			break;
		case 34:
			str = "布朗";
			break;
		case 35:
			str = "撒拉";
			break;
		case 36:
			str = "毛南";
			break;
		case 37:
			str = "仡佬";
			break;
		case 38:
		    str = "锡伯";
			break;
		case 39:
			str = "阿昌";
			break;
		case 40:
			str = "普米";
			break;
		case 41:
			str = "塔吉克";
			break;
		case 42:
			str = "怒";
			break;
		case 43:
			str = "乌孜别克";
			break;
		case 44:
			str = "俄罗斯";
			break;
		case 45:
			str = "鄂温克";
			break;
		case 46:
			str = "德昂";
			break;
		case 47:
			str = "保安";
			break;
		case 48:
			str = "裕固";
			break;
		case 49:
			str = "京";
			break;
		case 50:
			str = "塔塔尔";
			break;
		case 51:
			str = "独龙";
			break;
		case 52:
			str = "鄂伦春";
			break;
		case 53:
			str = "赫哲";
			break;
		case 54:
			str = "门巴";
			break;
		case 55:
			str = "珞巴";
			break;
		case 56:
			str = "基诺";
			break;

		// Codes 57 to 96 have no case. 97 gives the word for other, and 98 gives the label for
		// people of foreign descent who hold Chinese nationality.
		case 97:
			str = "其他";
			break;

		case 98:
			str = "外国血统中国籍人士";
			break;

		default:
			break;

		}
		// Example: decodeNation(4) sets str to 藏 and returns it, while decodeNation(99) reaches
		// default and returns the empty string.
		return str;
	
	}

}
