/*
 * Scrapes a paged search listing with HtmlUnit, parses each page with Jsoup, follows each entry's
 * detail link and stores the detail fields as one database row through DMLUtil. main starts
 * getJKYP at a chosen page and entry. getJKYP walks listing pages downward from that page, and
 * after each stored entry replaces its "jkyp2" progress record, which its own catch block reads
 * back through findProgress to resume. getJKYPPage fetches the first listing page and reads the
 * total page count from its text. Failures are logged with DMLUtil.saveError, followed by a pause
 * and a recursive call.
 */
package torraren.service;

import com.gargoylesoftware.htmlunit.BrowserVersion;
import com.gargoylesoftware.htmlunit.NicelyResynchronizingAjaxController;
import com.gargoylesoftware.htmlunit.WebClient;
import com.gargoylesoftware.htmlunit.WebRequest;
import com.gargoylesoftware.htmlunit.html.HtmlPage;

import torraren.util.DMLUtil;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

public class TestDesc {
	public static void main(String[] args) {
		JSONObject param = new JSONObject();
		// cursize is the 1-based entry within a listing page and curpage is the page number to
		// start from.
		param.put("cursize", 1);
		param.put("curpage", 275); 
		getJKYP(param);
	}
	
	
	/**
	 * Loads the first listing page with JavaScript and AJAX enabled and returns the page count
	 * read from the first cell of the fifth tbody. On any exception it records an error, waits 10
	 * seconds and calls itself again.
	 */
	public static int getJKYPPage(){
		WebClient webClient = null;
		int page = 0;
		try {		
				String url = "http://app1.sfda.gov.cn/datasearch/face3/search.jsp?tableId=36&bcId=124356651564146415214424405468";
				String refer = url;
				URL link;
				link = new URL(url);
				webClient = new WebClient(BrowserVersion.CHROME);
				WebRequest request = new WebRequest(link);
				request.setAdditionalHeader("Referer", refer);
				request.setAdditionalHeader("User-Agent",
						"Mozilla/5.0 (Macintosh; Intel Mac OS X 10_9_5) AppleWebKit 537.36 (KHTML, like Gecko) Chrome");
				
				webClient.getOptions().setJavaScriptEnabled(true);
				webClient.getOptions().setCssEnabled(false);
				webClient.getOptions().setTimeout(5000);
				webClient.getOptions().setThrowExceptionOnScriptError(false);// 当JS执行出错的时候是否抛出异常,这里选择不需要
				webClient.setAjaxController(new NicelyResynchronizingAjaxController());// 很重要，设置支持AJAX
				HtmlPage htmlPage = webClient.getPage(request);
				// The raw response is re-read as UTF-8 text and handed to Jsoup. readLine strips
				// line breaks, so the lines are joined with nothing between them.
				InputStream is = htmlPage.getWebResponse().getContentAsStream();
				InputStreamReader isr = new InputStreamReader(is, "UTF-8");
				BufferedReader br = new BufferedReader(isr);
				String line = null;
				StringBuffer sb = new StringBuffer();
				while ((line = br.readLine()) != null) {
					sb.append(line);
				}
				Document doc = Jsoup.parse(sb.toString());
				Element tbody = doc.getElementsByTag("tbody").get(4);
				Element td = tbody.getElementsByTag("tr").get(0).getElementsByTag("td").get(0);
				String tdText = td.text().trim();
				// Takes the text between the first "共" and the second "页", since the inner indexOf
				// finds the first "页" and the search restarts one past it. For "第1页 共300页", "共" is
				// at 4 and the second "页" is at 8, so substring(5,8) gives "300".
				page = Integer.valueOf(tdText.substring(tdText.indexOf("共")+1,tdText.indexOf("页",tdText.indexOf("页")+1)));
				
					
			} catch (Exception e) {
				try {
					DMLUtil.saveError("findjkyp", "1", "1", e.getMessage());
					Thread.sleep(10000);
					getJKYPPage();
				} catch (InterruptedException e1) {
					e1.printStackTrace();
				}
			} finally {
				if (webClient != null) {
					// Runs on success and failure alike, so the client's windows are released
					// either way.
					webClient.closeAllWindows();
				}
			}
		return page;
	}
	
	/**
	 * Resumes at page curpage and entry cursize, stores each entry and its progress, and moves to
	 * lower page numbers while curstart is at least 200.
	 */
	public static void getJKYP(JSONObject param) {
		WebClient webClient = null;
		List<String> values = null;

		int curstart = 0;
		// row index in the list table; each entry takes two rows, so cursize = j/2+1
		int j = 0; 
		try {
			
			// Entry n sits at row 2n-2, so cursize 3 gives j=4. Both 1 and 15 start at row 0.
			if(param.getInt("cursize")==1){
				j=0;
			}else if(param.getInt("cursize")==15){
				j=0;
			}
			else{
				j=2*param.getInt("cursize")-2;
			}
			
			
			String infoUrl = "http://app1.sfda.gov.cn/datasearch/face3/";
			// With cursize 15 the run moves straight to the next lower page (curpage-1) and starts
			// at its row 0.
			if(param.getInt("cursize")==15){
				curstart = param.getInt("curpage")-1;
			}else{
				curstart = param.getInt("curpage");
			}
			
			getJKYPPage();
			for (;  curstart >= 200; curstart--) {
				String url = "http://app1.sfda.gov.cn/datasearch/face3/search.jsp?tableId=36&bcId=124356651564146415214424405468&curstart="
						+ curstart;
				String refer = url;
				URL link;
				link = new URL(url);
				// Each page gets a fresh WebClient, and the previous one is closed first.
				if (webClient != null) {
					webClient.closeAllWindows();
				}
				webClient = new WebClient(BrowserVersion.CHROME);
				WebRequest request = new WebRequest(link);
				request.setAdditionalHeader("Referer", refer);
				request.setAdditionalHeader("User-Agent",
						"Mozilla/5.0 (Macintosh; Intel Mac OS X 10_9_5) AppleWebKit 537.36 (KHTML, like Gecko) Chrome");
				
				webClient.getOptions().setJavaScriptEnabled(true);
				webClient.getOptions().setCssEnabled(false);
				webClient.getOptions().setTimeout(5000);
				webClient.getOptions().setThrowExceptionOnScriptError(false);// 当JS执行出错的时候是否抛出异常,这里选择不需要
				webClient.setAjaxController(new NicelyResynchronizingAjaxController());// 很重要，设置支持AJAX
				HtmlPage page = webClient.getPage(request);
				InputStream is = page.getWebResponse().getContentAsStream();
				InputStreamReader isr = new InputStreamReader(is, "UTF-8");
				BufferedReader br = new BufferedReader(isr);
				String line = null;
				StringBuffer sb = new StringBuffer();
				while ((line = br.readLine()) != null) {
					sb.append(line);
				}
				Document doc = Jsoup.parse(sb.toString());
				Elements tbodys = doc.select("tbody");
				// If the page has no tbody, curstart++ cancels the loop's curstart--, so the same
				// page is fetched again.
				if (tbodys.size() != 0) {
					// Skips the first two and the last three tbody elements.
					for (int i = 2; i < tbodys.size() - 3; i++) {
						Elements trs = tbodys.get(i).select("tr");
						while (true) {
							// Once j passes the last row, the table is finished and the code
							// sleeps 25 seconds before the next one.
							if (j >= trs.size()) {
								Thread.sleep(25000);
								break;
							}
							// Odd rows are passed over and only advance j.
							if (j % 2 == 0) {
								Elements tds = trs.get(j).select("td");
								Elements as = null;
								if (tds != null) {
									as = tds.get(0).select("a");
								}
								String href = null;
								if (as != null) {
									href = as.get(0).attr("href");
								}
								// The detail path runs from "content.jsp?" up to, but not
								// including, "',null" in the href, and is appended to infoUrl.
								String newArg = href.substring(href.indexOf("content.jsp?"), href.indexOf("',null"));
								HtmlPage newPage = webClient.getPage(infoUrl + newArg);
								Thread.sleep(5000);
								InputStream newIs = newPage.getWebResponse().getContentAsStream();
								InputStreamReader newIsr = new InputStreamReader(newIs, "UTF-8");
								BufferedReader newBr = new BufferedReader(newIsr);
								String newLine = null;
								StringBuffer newSb = new StringBuffer();
								while ((newLine = newBr.readLine()) != null) {
									newSb.append(newLine);
								}

								Document infoDoc = Jsoup.parse(newSb.toString());
								Element tbody = infoDoc.select("tbody").first();

								Elements infoTrs = new Elements();
								// detail page did not load: retry the same table from the same row
								if (tbody == null) {
									// i-- cancels the for loop's i++ and j is left unchanged, so
									// the same row of the same tbody is requested again.
									i--;
									break;
								} else {
									infoTrs = tbody.select("tr");
									if (infoTrs.size() == 0) {
										i--;
										break;
									}
								}
								values = new ArrayList<String>();
								// Row 0 and the second-to-last row are skipped. Within each kept
								// row only odd-indexed cells are collected, with single quotes
								// turned into double quotes.
								for (int p = 1; p < infoTrs.size(); p++) {
									if (p != infoTrs.size() - 2) {
										Elements infoTds = infoTrs.get(p).select("td");
										for (int q = 0; q < infoTds.size(); q++) {
											String text = infoTds.get(q).text();
											if (text.contains("'")) {
												text = text.replace("'", "\"");
											}
											if (q % 2 != 0) {
												values.add(text);
											}
										}
									}
								}
								// Page and entry position are appended after the detail fields.
								// j=0 maps to 1, j=29 maps to 15, and any other j maps to j/2+1,
								// so j=4 gives 3.
								if(j==0){
									values.add(curstart+"");
									values.add("1");
								}else if(j==29){
									values.add(curstart+"");
									values.add("15");
								}
								else{
									values.add(curstart+"");
									values.add(j/2+1+"");
								}
								
								// makeSql leaves the statement open, and saveInfo adds the date
								// placeholder and the closing ")".
								String sql = makeSql(values, "jinkouDrugInfo");
								DMLUtil.saveInfo(sql, values);
								System.out.println(sql);
								// Delete-then-insert keeps a single "jkyp2" progress row, pointing
								// at the entry just saved.
								DMLUtil.delProgress("jkyp2");
								if(j==0){
									DMLUtil.saveProgress("jkyp2", String.valueOf(curstart), String.valueOf(1));
								}
								else if(j==29){
									DMLUtil.saveProgress("jkyp2", String.valueOf(curstart), String.valueOf(15));
								}
								else{
									DMLUtil.saveProgress("jkyp2", String.valueOf(curstart), String.valueOf(j/2+1));
								}

							}
							j++;
						}
					}
					Thread.sleep(10000);
					// Every later page starts from its first row, whatever cursize the run began
					// with.
					j = 0;
				} else {
					curstart++;
				}
			}

		} catch (Exception e) {
			try {
				
				// Records the failing position as both progress and error using the same j
				// mapping. After 15 seconds it reloads the progress and restarts one entry further
				// on.
				if(j==0){
					DMLUtil.saveProgress("jkyp2", String.valueOf(curstart), String.valueOf(1));
					DMLUtil.saveError("jkyp2", String.valueOf(curstart), String.valueOf(1), e.getMessage());
				}
				else if(j==29){
					DMLUtil.saveProgress("jkyp2", String.valueOf(curstart), String.valueOf(15));
					DMLUtil.saveError("jkyp2", String.valueOf(curstart), String.valueOf(15), e.getMessage());
				}
				else{
					DMLUtil.saveProgress("jkyp2", String.valueOf(curstart), String.valueOf(j/2+1));
					DMLUtil.saveError("jkyp2", String.valueOf(curstart), String.valueOf(j/2+1), e.getMessage());
				}
				Thread.sleep(15000);
				JSONObject newParam = DMLUtil.findProgress("jkyp2");
				// A stored cursize of 3 restarts with 4, which maps to row j=6.
				newParam.put("cursize", newParam.getInt("cursize")+1);
				getJKYP(newParam);
			} catch (InterruptedException e1) {
				e1.printStackTrace();
			}
		} finally {
			if (webClient != null) {
				webClient.closeAllWindows();
			}
		}

	}
	
	
	/* 语句未闭合，末尾的日期和右括号由 DMLUtil.saveInfo 补上 */
	public static String makeSql(List<String> values,String tableName){
		// Adds one "?," per value, so three values give "insert into t values(?,?,?,".
		String sql = "insert into "+tableName+" values(";
		for (int j = 0; j < values.size(); j++) {
			sql += "?,";
		}
		return sql;
	}
	
	
	
}
