/*
 * Cleans arrays of JSON records whose text fields carry bracketed notes and whose dates come in
 * mixed forms. modifyScope and modifyDh walk each record, strip bracketed segments through
 * replace, trim or rewrite punctuation in the scope or content field, and pass both date fields
 * through formatDate. They then write the values back into the same objects and collect them in a
 * new array. unicode2String turns backslash-u escapes into characters, and main prints one such
 * conversion.
 */
package beltalio.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.apache.commons.lang.StringUtils;
import org.json.JSONArray;
import org.json.JSONObject;

public class MyUtil {
	
	 /**
	  * Each record needs string fields productscope, orgcertdate and valdate, or getString throws.
	  * The returned array holds the same object instances, now changed, not copies.
	  */
	 public static JSONArray modifyScope(JSONArray ja_supply){
		JSONArray ja = new JSONArray();
		for (int i = 0; i < ja_supply.length(); i++) {
			JSONObject jsonobject_sub = ja_supply.getJSONObject(i);
			String productscope = jsonobject_sub.getString("productscope");

			if (productscope.contains("马龙县轻工业园区")) {
				productscope = "马龙县轻工业园区：中药饮片***";
			}
			// ASCII parentheses become full-width ones first, so the bracket removal below handles
			// both kinds in one pass.
			productscope = productscope.replace("(", "（").replace(")", "）");
			if (productscope.contains("（") && productscope.contains("）")) {
				// Deletes every full-width bracketed segment with its brackets, nested ones
				// included.
				productscope = replace(productscope, '）','（');
			}
			if (productscope.contains("(")) {
				productscope =replace(productscope, ')', '(');
			}
			
			// Keeps the text after the first full-width colon up to the first asterisk, or to the
			// end if there is none. With no colon, indexOf gives -1, so the cut starts at 0. For
			// example, "A：B，C***" becomes "B,C". An opening bracket left without its close is
			// dropped here.
			productscope = productscope.substring(productscope.indexOf("：")+1,
					productscope.contains("*") ? productscope.indexOf("*") : productscope.length())
					.replace("，", ",").replace("（", "");
			String orgcertdate = jsonobject_sub.getString("orgcertdate");

			// 把日期的2017-3-1转化成为2017-03-01
			if (orgcertdate.contains("-") && !"".equals(orgcertdate) && orgcertdate!=null) {
				// A dashed date gets its month and day zero-padded. A dotted date gets the same
				// treatment but comes out with dashes, and any other non-empty value is treated as
				// compact yyyyMMdd.
				orgcertdate = formatDate(orgcertdate, "-", true);
			} else if (orgcertdate.contains(".") && !"".equals(orgcertdate) && orgcertdate!=null) {
				orgcertdate = formatDate(orgcertdate, ".", true);
			}else if(!"".equals(orgcertdate) && orgcertdate!=null){
				orgcertdate = formatDate(orgcertdate, "-", false);
			}
			String valdate = jsonobject_sub.getString("valdate");
			// 把日期的2017-3-1转化成为2017-03-01
			if (valdate.contains("-") && !"".equals(valdate) && valdate!=null) {
				valdate = formatDate(valdate, "-", true);
			} else if (valdate.contains(".") && !"".equals(valdate) && valdate!=null) {
				valdate = formatDate(valdate, ".", true);
			}else if(!"".equals(valdate) && valdate!=null){
				valdate = formatDate(valdate, "-", false);
			}
			jsonobject_sub.put("productscope", productscope);
			jsonobject_sub.put("orgcertdate", orgcertdate);
			jsonobject_sub.put("valdate", valdate);
			ja.put(jsonobject_sub);
		}
		return ja;
	}
	 /**
     * 对开发证，生产许可证数据格式化
     * @param ja_dh
     * @return
     */
	public static JSONArray modifyDh(JSONArray ja_dh) {
		// Same record flow as modifyScope, but it works on businesscont and keeps the whole text
		// instead of cutting at a colon or asterisk.
		JSONArray ja = new JSONArray();
		for (int i = 0; i < ja_dh.length(); i++) {
			JSONObject jsonobject_sub = ja_dh.getJSONObject(i);
			String businesscont = jsonobject_sub.getString("businesscont");
			if (businesscont.contains("（") && businesscont.contains("）")) {
				businesscont = replace(businesscont, '）','（');
			}
			if (businesscont.contains("(")) {
				businesscont =replace(businesscont, ')', '(');
			}
			// Both comma widths and enumeration marks end up as commas, while stray opening
			// brackets, asterisks and both colon widths are deleted.
			businesscont = businesscont.replace("，", ",").replace("、", ",")
					.replace("（", "").replace("*", "").replace(":", "").replace("：", "");

			String orgcertdate = jsonobject_sub.getString("orgcertdate");
			// 把日期的2017-3-1转化成为2017-03-01
			if (orgcertdate.contains("-") && !"".equals(orgcertdate) && orgcertdate!=null) {
				orgcertdate = formatDate(orgcertdate, "-", true);
			} else if (orgcertdate.contains(".") && !"".equals(orgcertdate) && orgcertdate!=null) {
				orgcertdate = formatDate(orgcertdate, ".", true);
			}else if(!"".equals(orgcertdate) && orgcertdate!=null){
				orgcertdate = formatDate(orgcertdate, "-", false);
			}
			String valdate = jsonobject_sub.getString("valdate");
			// 把日期的2017-3-1转化成为2017-03-01
			if (valdate.contains("-") && !"".equals(valdate) && valdate!=null) {
				valdate = formatDate(valdate, "-", true);
			} else if (valdate.contains(".") && !"".equals(valdate) && valdate!=null) {
				valdate = formatDate(valdate, ".", true);
			}else if(!"".equals(valdate) && valdate!=null){
				valdate = formatDate(valdate, "-", false);
			}
			jsonobject_sub.put("businesscont", businesscont);
			jsonobject_sub.put("orgcertdate", orgcertdate);
			jsonobject_sub.put("valdate", valdate);
			ja.put(jsonobject_sub);
		}

		return ja;
	}

	// 删除从locstr到与之配对的targetstr之间的内容（含两端字符）
	public static String replace(String content, char targetstr, char locstr) {
		// locstr is the opening char and targetstr the closing one. count is the nesting depth,
		// starting at 1 for the opening char. For "a（b（c）d）e", count goes 2, 1, 0, so "（b（c）d）" is
		// removed, leaving "ae".
		int startID = content.indexOf(locstr);
		try {
			if (startID != -1) {
				do {
					int count = 1;
					/* 获得括号的结束位置 */
					for (int i = startID + 1;; i++) {
						// The loop has no upper bound. If an opening char has no matching close,
						// charAt throws, the catch prints the text, and the text is returned as
						// stripped so far.
						if (content.charAt(i) == locstr) {
							count++;
						} else if (content.charAt(i) == targetstr) {
							count--;
						}
						if (count == 0) {
							/* 获得需要破坏的字符串 */
							String destroy = content.substring(startID,i + 1);
							// String.replace removes every occurrence of this same segment, not
							// just this one. The search then restarts from the front.
							content = content.replace(destroy, "");
							startID = content.indexOf(locstr);
							break;
						}
					}
				} while (startID != -1);
			}
		} catch (Exception e) {
			System.out.println(content);
		 e.printStackTrace();
		}
		return content;
	}

	/**
	 * 把这样形式的日期2017-3-5 转化成为这样的2017-03-05
	 * 
	 * @1.其实是采用了加0格式化，最后拼接的思路
	 * @2.如果是这种形式的日期：20180501 正好是传递的参数，nobar等于false
	 */
	public static String formatDate(String date, String bar, boolean nobar){
		// Stays empty and is returned as-is if parsing throws.
		String newdate = "";
		try {
			if (nobar) {
				// Year is the text before the first separator, month the text between the first
				// and last, and day the text after the last. For example, "2017.3.5" with "."
				// gives "2017-03-05", since output always uses dashes.
				String year = date.substring(0, date.indexOf(bar));
				String month = date.substring(date.indexOf(bar) + 1,
						date.lastIndexOf(bar));
				if (month.length() == 1) {
					// Adding int 0 to a String concatenates, so "3" becomes "03".
					month = 0 + month;
				}
				String day = date.substring(date.lastIndexOf(bar) + 1);
				if (day.length() == 1) {
					day = 0 + day;
				}
				newdate = year + "-" + month + "-" + day;
			} else {
				// A compact date such as "20180501" is parsed and reprinted as "2018-05-01".
				// SimpleDateFormat is lenient by default, so out-of-range parts roll over instead
				// of failing.
				SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
				Date date1;
					date1 = sdf.parse(date);
				SimpleDateFormat sdf2 = new SimpleDateFormat("yyyy-MM-dd");
				newdate = sdf2.format(date1);
			}
		} catch (Exception e) {
			System.out.println(date);
			e.printStackTrace();
		}
		return newdate;
	}
	/**
	 * 将unicode代码转换为相对应的中文
	 * @param unicode
	 * @return
	 */
    public static String unicode2String(String unicode) {     
           
        // Blank input gives null, not an empty string.
        if (StringUtils.isBlank(unicode)) {     
            return null;     
        }     
           
        StringBuilder sb = new StringBuilder();     
        int i = -1;     
        int pos = 0;     
           
        while((i=unicode.indexOf("\\u", pos)) != -1){     
            sb.append(unicode.substring(pos, i));     
            if(i+5 < unicode.length()){     
                pos = i+6;     
                sb.append((char)Integer.parseInt(unicode.substring(i+2, i+6), 16));     
            } else {
                // 末尾不完整的转义原样保留
                pos = i;
                break;
            }
        }     
        // Appends the tail after the last escape, or the incomplete escape itself.
        sb.append(unicode.substring(pos));
           
        return sb.toString();     
    }     
	
	
	public static void main(String[] args) throws ParseException {
		// main only prints the converted form of this sample.
		String unicode =  "\\u624B\\u673A\\u53F7\\u683C\\u5F0F\\u9519\\u8BEF";//将相应的unicode编码copy到这儿
	    System.out.println(unicode2String(unicode));
	}

}
