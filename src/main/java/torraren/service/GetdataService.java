/*
 * Crawls four paginated listings on the site given by the torraren.sfdaUrl setting, keyed gcyp,
 * jkyp, scqy and jyqy, and writes one database row per detail record through DMLUtil. For each
 * listing, a *Page method reads the total page count. A crawler then walks pages from a stored
 * (curpage, cursize) position, follows each record's content.jsp link, and saves that page's
 * odd-indexed table cells plus the page and record number, rewriting progress after every record.
 * On failure the crawlers log through DMLUtil.saveError, sleep, reload progress with
 * DMLUtil.findProgress and call themselves again. findLoseData later compares stored record
 * numbers against 15 records per page and refetches each gap with a *ByCon method.
 */
package torraren.service;

import com.artery.Configuration;
import com.gargoylesoftware.htmlunit.BrowserVersion;
import com.gargoylesoftware.htmlunit.FailingHttpStatusCodeException;
import com.gargoylesoftware.htmlunit.NicelyResynchronizingAjaxController;
import com.gargoylesoftware.htmlunit.WebClient;
import com.gargoylesoftware.htmlunit.WebRequest;
import com.gargoylesoftware.htmlunit.html.HtmlPage;
import com.gargoylesoftware.htmlunit.util.Cookie;

import torraren.util.DMLUtil;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import org.json.JSONObject;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

public class GetdataService {
	private static Set<Cookie> cookies;

	/**
	 * Starts the scqy crawl at page 1, record 1; the values are put as strings, which works
	 * because org.json's getInt converts numeric strings.
	 */
	public static void main(String[] args) throws FailingHttpStatusCodeException, MalformedURLException, IOException, InterruptedException {
		JSONObject param = new JSONObject();
		param.put("curpage", "1");
		param.put("cursize", "1");
		getSCQY(param);
	}
	
	
	//国产药品信息
	public static int getGCYPPage() {
		// Returns the gcyp page count from the first cell of the first row in the fifth tbody
		// (index 4), taking the digits between 共 and the second 页. For cell text such as 第1页 共20页,
		// the second 页 closes 20, so the result is 20. Any failure, including fewer tbodys or
		// unparsable text, is logged, waits one minute and retries recursively; only an interrupt
		// during that wait lets the method return 0.
		int page = 0;
		WebClient webClient = null;
		try {
			String url = Configuration.getProperty("torraren.sfdaUrl", "http://app1.sfda.gov.cn") + "/datasearch/face3/search.jsp?tableId=25&bcId=124356560303886909015737447882";
			String refer = url;
			URL link = new URL(url);
			// A new client is made per call, and finally closes its windows even after a recursive
			// retry has returned its own count.
			webClient = new WebClient(BrowserVersion.CHROME);
			WebRequest request = new WebRequest(link);
			request.setAdditionalHeader("Referer", refer);
			request.setAdditionalHeader("User-Agent",
					"Mozilla/5.0 (Macintosh; Intel Mac OS X 10_9_5) AppleWebKit 537.36 (KHTML, like Gecko) Chrome");
			// Script errors are ignored so a broken page script does not abort the fetch, and the
			// resynchronizing Ajax controller turns background requests into synchronous ones
			// before getPage returns; each request may take up to 5000 ms.
			webClient.getOptions().setJavaScriptEnabled(true);
			webClient.getOptions().setCssEnabled(false);
			webClient.getOptions().setTimeout(5000);
			webClient.getOptions().setThrowExceptionOnScriptError(false);
			webClient.setAjaxController(new NicelyResynchronizingAjaxController());
			HtmlPage htmlPage = webClient.getPage(request);
			// The raw response bytes are read with the platform default charset, unlike the UTF-8
			// readers used elsewhere, and lines are joined without separators before Jsoup parses
			// them.
			InputStream is = htmlPage.getWebResponse().getContentAsStream();
			InputStreamReader isr = new InputStreamReader(is);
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
			page = Integer.valueOf(tdText.substring(tdText.indexOf("共") + 1, tdText.indexOf("页", tdText.indexOf("页") + 1)));
		} catch (Exception e) {
			try {
			DMLUtil.saveError("findgcyp", "1", "1", e.getMessage());
			Thread.sleep(60000);
			page = getGCYPPage();
			} catch (InterruptedException e1) {
				e1.printStackTrace();
			}
		} finally {
			if(webClient!=null){
				webClient.closeAllWindows();
			}
		}
		return page;
	}
		
	/**
	 * Crawls the gcyp listing from the position in param up to the last page. It returns true
	 * unless an exception reached this call's catch; the outcome of the recursive retry started
	 * there does not change the returned value.
	 */
	public static boolean getGCYP(JSONObject param) {
		WebClient webClient = null;
		List<String> values = null;
		// curstart is the listing page and j the row index inside a tbody; only even row indexes
		// are read, so record n (1 to 15) maps to row 2n-2.
		int curstart = 0, j = 0;
		boolean result = true;
		try {
			
			//j为每页数据编号，从0开始
			if (param.getInt("cursize") == 1) {
				// cursize 1 and 15 both start at row 0; any other n starts at row 2n-2, e.g.
				// cursize 4 gives j=6, which re-reads record 4 itself.
				j = 0;
			} else if (param.getInt("cursize") == 15){
				j = 0;
			} else {
				j = (2 * (param.getInt("cursize"))) - 2;
			}
			String infoUrl = Configuration.getProperty("torraren.sfdaUrl", "http://app1.sfda.gov.cn") + "/datasearch/face3/";
			// The page count is read once, before the loop, so pages that appear during the run
			// are not visited.
			int holePage = getGCYPPage();
			if (param.getInt("cursize") == 15) {
				// cursize 15 marks the stored page as finished, so the crawl moves on: (curpage 7,
				// cursize 15) starts at page 8, row 0.
				curstart = param.getInt("curpage") + 1;
			} else {
				curstart = param.getInt("curpage");
			}
			for (; curstart <= holePage; curstart++) {
				String refer = Configuration.getProperty("torraren.sfdaUrl", "http://app1.sfda.gov.cn") + "/datasearch/face3/search.jsp?tableId=25&bcId=124356560303886909015737447882&curstart=" + curstart;
				String url = Configuration.getProperty("torraren.sfdaUrl", "http://app1.sfda.gov.cn") + "/datasearch/face3/search.jsp?tableId=25&bcId=124356560303886909015737447882&curstart=" + curstart;
				URL link = new URL(url);
				// Each listing page gets a fresh client, and the previous one is closed first; the
				// last one is closed in finally.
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
				webClient.getOptions().setThrowExceptionOnScriptError(false);
				webClient.setAjaxController(new NicelyResynchronizingAjaxController());
				HtmlPage page = webClient.getPage(request);
				// Gives background scripts 3 s before the DOM is serialized; asXml reflects
				// changes made by scripts, unlike the raw response read in getGCYPPage.
				Thread.sleep(3000);
				Document doc = Jsoup.parse(page.asXml());
				
				// 获取一页数据的所有tr
				Elements tbodys = doc.select("tbody");
				// A response without any tbody is retried: the decrement cancels the loop's
				// increment, so the same page is requested again with no pause in between.
				if (tbodys.size() == 0) {
					curstart--;
					continue;
				}
				// Data tbodys are indexes 2 through size-4, skipping the first two and last three.
				// j is not reset between tbodys, so a later tbody is read only from the row where
				// the previous one stopped.
				for (int i = 2; i < (tbodys.size() - 3); i++) {
					Elements trs = tbodys.get(i).select("tr");
					while (true) {
						if (j >= trs.size()) {
							break;
						}
						// Odd rows are passed over; in an even row, the first link of the first
						// cell holds the detail path.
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
							// The detail path runs from content.jsp? up to the ',null after it; if
							// either marker is absent, indexOf gives -1, substring throws, and
							// control goes to the catch.
							String newArg = href.substring(href.indexOf("content.jsp?"), href.indexOf("',null"));
							// A separate client without a browser version fetches the detail page
							// and is closed right after its DOM is serialized.
							WebClient webClient2 = new WebClient();
							webClient2.getOptions().setJavaScriptEnabled(true);
							webClient2.getOptions().setCssEnabled(false);
							webClient2.getOptions().setTimeout(5000);
							webClient2.getOptions().setThrowExceptionOnScriptError(false);
							webClient2.setAjaxController(new NicelyResynchronizingAjaxController());
							HtmlPage newPage = webClient2.getPage(infoUrl + newArg);
							
							Thread.sleep(1500);
							String infoXml = newPage.asXml();
							webClient2.closeAllWindows();
							Document infoDoc = Jsoup.parse(infoXml);
							Element tbody = infoDoc.select("tbody").first();
							Elements infoTrs = tbody.select("tr");
							if (infoTrs.size() == 0) {
								getGCYP(param);
							}
							values = new ArrayList<String>();
							// Rows from index 1 on are read, skipping the second-to-last row, and
							// only odd-indexed cells are kept. With 6 rows, rows 1, 2, 3 and 5 are
							// used, and a row with cells [a, b, c, d] adds b and d.
							for (int p = 1; p < infoTrs.size(); p++) {
								if (p == (infoTrs.size() - 2)) {
									continue;
								}
								Elements infoTds = infoTrs.get(p).select("td");
								for (int q = 0; q < infoTds.size(); q++) {
									String text = infoTds.get(q).text();
									// Single quotes in a cell become double quotes before the
									// value is stored.
									if (text.contains("'")) {
										text = text.replace("'", "\"");
									}
									if (q % 2 != 0) {
										values.add(text);
									}
								}
							}
							// The page and the 1-based record number are appended last, so the
							// target table's final two columns must hold them; j/2+1 maps row 6 to
							// record 4 and row 28 to record 15.
							if (j == 0) {
								values.add(curstart+"");
								values.add("1");
							} else if (j == 29) {
								values.add(curstart+"");
								values.add("15");
							} else {
								values.add(curstart +"");
								values.add((j/2+1)+"");
							}
							
							// After each record is stored, the gcyp progress is deleted and
							// written again with this page and record, the position findProgress
							// is asked for when the catch restarts the crawl.
							String sql = makeSql(values, "guochandruginfo");
							DMLUtil.saveInfo(sql, values);
							System.out.println(sql);
							DMLUtil.delProgress("gcyp");
							if (j == 0) {
								DMLUtil.saveProgress("gcyp", String.valueOf(curstart),
										String.valueOf(1));
							} else if (j == 29){
								DMLUtil.saveProgress("gcyp", String.valueOf(curstart),
										String.valueOf(15));
							} else {
								DMLUtil.saveProgress("gcyp", String.valueOf(curstart),
										String.valueOf(j/2+1));
							}
						}
						j++;
					}
				}
				// Pauses 15 s between pages and resets j, so every page after the first resumed
				// one starts at row 0.
				Thread.sleep(15000);
				j = 0;
			}
		} catch (Exception e) {
			try {
				// Records the page and the record number derived from j, the same way as after a
				// successful save, together with the error. It then waits 10 s, reloads progress
				// and restarts the crawl recursively; cursize is not advanced, so the stored
				// record is fetched again.
				result = false;
				if (j == 0) {
					DMLUtil.saveProgress("gcyp", String.valueOf(curstart),
							String.valueOf(1));
					DMLUtil.saveError("gcyp", String.valueOf(curstart), String.valueOf(1),
							e.getMessage());
				} else if (j == 29) {
					DMLUtil.saveProgress("gcyp", String.valueOf(curstart),
							String.valueOf(15));
					DMLUtil.saveError("gcyp", String.valueOf(curstart), String.valueOf(15),
							e.getMessage());
				} else {
					DMLUtil.saveProgress("gcyp", String.valueOf(curstart),
							String.valueOf((j/2+1)));
					DMLUtil.saveError("gcyp", String.valueOf(curstart), String.valueOf((j/2+1)),
							e.getMessage());
				}
				Thread.sleep(10000);
				JSONObject newParam = DMLUtil.findProgress("gcyp");
				getGCYP(newParam);
			} catch (InterruptedException e1) {
				e1.printStackTrace();
			}
		} finally {
			if(webClient!=null){
				webClient.closeAllWindows();
			}
		}
		return result;
	}
	
	/**
	 * Refetches one gcyp record: row 2*size-2 of listing page curpage, so size 3 reads row 4. The
	 * listing client also fetches the detail page, and curpage and size are appended as the page
	 * and record number. Any exception is logged under gcyplose, and the same call is repeated
	 * after 15 s.
	 */
	public static void getGCYPByCon(int curpage, int size){
		List<String> values = null;
		WebClient webClient = null;
		try {
			String infoUrl = Configuration.getProperty("torraren.sfdaUrl", "http://app1.sfda.gov.cn") + "/datasearch/face3/";
			String url = Configuration.getProperty("torraren.sfdaUrl", "http://app1.sfda.gov.cn") + "/datasearch/face3/search.jsp?tableId=25&bcId=124356560303886909015737447882&curstart=" + curpage;
			String refer = url;
			URL link = new URL(url);
			webClient = new WebClient(BrowserVersion.CHROME);
			WebRequest request = new WebRequest(link);
			request.setAdditionalHeader("Referer", refer);
			request.setAdditionalHeader("User-Agent",
					"Mozilla/5.0 (Macintosh; Intel Mac OS X 10_9_5) AppleWebKit 537.36 (KHTML, like Gecko) Chrome");
			webClient.getOptions().setJavaScriptEnabled(true);
			webClient.getOptions().setCssEnabled(false);
			webClient.getOptions().setTimeout(5000);
			webClient.getOptions().setThrowExceptionOnScriptError(false);
			webClient.setAjaxController(new NicelyResynchronizingAjaxController());
			HtmlPage page = webClient.getPage(request);
			Thread.sleep(1500);
			Document doc = Jsoup.parse(page.asXml());
			Elements tbodys = doc.select("tbody");
			// An empty listing reruns the whole call; when that returns, the loop below does
			// nothing because tbodys.size()-3 is negative.
			if (tbodys.size() == 0) {
				getGCYPByCon(curpage, size);
			}
			// Each data tbody contributes its row at the same index, so one call stores one row
			// per data tbody the page has.
			for (int i = 2; i < (tbodys.size() - 3); i++) {
				Elements trs = tbodys.get(i).select("tr");
				int j = (2 * size) - 2;
				if (j % 2 == 0) {
					Elements tds = trs.get(2 * size - 2).select("td");
					Elements as = null;
					if (tds != null) {
						as = tds.get(0).select("a");
					}
					String href = null;
					if (as != null) {
						href = as.get(0).attr("href");
					}
					String newArg = href.substring(
							href.indexOf("content.jsp?"),
							href.indexOf("',null"));
					// The detail page is fetched with the listing's client, so it carries that
					// client's cookies.
					HtmlPage newPage = webClient.getPage(infoUrl + newArg);
					Thread.sleep(3000);
					String infoXml = newPage.asXml();
					Document infoDoc = Jsoup.parse(infoXml);
					Element tbody = infoDoc.select("tbody")
							.first();
					Elements infoTrs = tbody.select("tr");
					values = new ArrayList<String>();
					for (int p = 1; p < infoTrs.size(); p++) {
						if (p == (infoTrs.size() - 2)) {
							continue;
						}
						Elements infoTds = infoTrs
								.get(p).select("td");
						for (int q = 0; q < infoTds
								.size(); q++) {
							String text = infoTds.get(q)
									.text();
							// Unlike getGCYP, single quotes in cells are kept as they are.
							if (q % 2 != 0) {
								values.add(text);
							}
						}
					}
					values.add(curpage + "");
					values.add(size + "");
					String sql = makeSql(values, "guochandruginfo");
					DMLUtil.saveInfo(sql, values);
					System.out.println(sql);
				}
			}
		} catch (Exception e) {
			try {
				DMLUtil.saveError("gcyplose", String.valueOf(curpage), String.valueOf(size),
						e.getMessage());
				Thread.sleep(15000);
				getGCYPByCon(curpage, size);
			} catch (InterruptedException e1) {
			}
		}
	}
	
	//进口药品信息
	public static int getJKYPPage() {
		// Reads the jkyp page count with the tbody 4 and 共…页 rule, but first opens the site root
		// with the same client, so the listing request carries any cookies that visit set. An
		// empty document retries at once. A connect timeout with the exact message below waits 30
		// minutes; any other failure waits 10 s before retrying recursively.
		WebClient webClient = null;
		int page = 0;
		try {
			//获取cookies以供后期访问
			String url1 = Configuration.getProperty("torraren.sfdaUrl", "http://app1.sfda.gov.cn");
			String url2 = Configuration.getProperty("torraren.sfdaUrl", "http://app1.sfda.gov.cn") + "/datasearch/face3/search.jsp?tableId=36&bcId=124356651564146415214424405468";
			webClient = new WebClient(BrowserVersion.CHROME);
			webClient.getOptions().setJavaScriptEnabled(true);
			webClient.getOptions().setCssEnabled(false);
			webClient.getOptions().setTimeout(5000);
			webClient.getOptions().setThrowExceptionOnScriptError(false);
			webClient.setAjaxController(new NicelyResynchronizingAjaxController());
			HtmlPage htmlPage = webClient.getPage(url1);
			htmlPage = webClient.getPage(url2);
			Document doc = Jsoup.parse(htmlPage.asXml());
			if (doc.getElementsByTag("tbody").size() == 0) {
				System.out.println("经营企业页数tbody为空");
				return getJKYPPage();
			}
			Element tbody = doc.getElementsByTag("tbody").get(4);
			Element td = tbody.getElementsByTag("tr").get(0)
					.getElementsByTag("td").get(0);
			String tdText = td.text().trim();
			page = Integer.valueOf(tdText.substring(
					tdText.indexOf("共") + 1,
					tdText.indexOf("页",
							tdText.indexOf("页") + 1)));
			System.out.println(page);
		} catch (Exception e) {
			// Only an exact match of this message takes the long wait; if that wait is
			// interrupted, control falls through to the ordinary 10 s retry below.
			if ("Connect to app1.sfda.gov.cn:80 [app1.sfda.gov.cn/125.35.6.7] failed: connect timed out".equals(e.getMessage())) {
				try {
					JSONObject newParam = DMLUtil.findProgress("jkyp"); 
					DMLUtil.saveError("findjkyp", String.valueOf(1), String.valueOf(1), String.valueOf(System.currentTimeMillis()));
					Thread.sleep(1800000);
					return getJKYPPage();
				} catch (InterruptedException e1) {
					e1.printStackTrace();
				}
			}
			try {
			DMLUtil.saveError("findjkyp", "1", "1", e.getMessage());
			Thread.sleep(10000);
			page = getJKYPPage();
			} catch (InterruptedException e1) {
				e1.printStackTrace();
			}
		} finally {
			if(webClient!=null){
				webClient.closeAllWindows();
			}
		}
		return page;
	}
		
	/**
	 * Applies getGCYP's resume, tbody and row rules to the jkyp listing, reading listing and
	 * detail responses as UTF-8 and fetching details with the listing client. Nothing is returned;
	 * every failure is handled by a recursive restart from the catch.
	 */
	public static void getJKYP(JSONObject param) {
		WebClient webClient = null;
		List<String> values = null;
		int curstart = 0, j = 0;
		try {
			//j为每页数据编号，从0开始
			if (param.getInt("cursize") == 1) {
				j = 0;
			} else if (param.getInt("cursize") == 15){
				j = 0;
			} else {
				j = (2 * (param.getInt("cursize"))) - 2;
			}
			String infoUrl = Configuration.getProperty("torraren.sfdaUrl", "http://app1.sfda.gov.cn") + "/datasearch/face3/";
			if (param.getInt("cursize") == 15) {
				curstart = param.getInt("curpage") + 1;
			} else {
				curstart = param.getInt("curpage");
			}
			
			int totalPage = getJKYPPage();
			for (; curstart <= totalPage; curstart++) {
				String url = Configuration.getProperty("torraren.sfdaUrl", "http://app1.sfda.gov.cn") + "/datasearch/face3/search.jsp?tableId=36&bcId=124356651564146415214424405468&curstart=" + curstart;
				String refer = url;
				URL link = new URL(url);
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
				webClient.getOptions().setThrowExceptionOnScriptError(false);
				webClient.setAjaxController(new NicelyResynchronizingAjaxController());
				HtmlPage page = webClient.getPage(request);
				InputStream is = page.getWebResponse().getContentAsStream();
				InputStreamReader isr = new InputStreamReader(is,"UTF-8");
				BufferedReader br = new BufferedReader(isr);
				String line = null;
				StringBuffer sb = new StringBuffer();
				while ((line = br.readLine()) != null) {
					sb.append(line);
				}
				Document doc = Jsoup.parse(sb.toString());
				Elements tbodys = doc.select("tbody");
				if (tbodys.size() == 0) {
					curstart--;
					continue;
				}
				for (int i = 2; i < (tbodys.size() - 3); i++) {
					Elements trs = tbodys.get(i).select("tr");
					while (true) {
						if (j >= trs.size()) {
							// When a tbody's rows are used up, the crawl waits 25 s before moving
							// to the next tbody.
							Thread.sleep(25000);
							break;
						}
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
							String newArg = href.substring(href.indexOf("content.jsp?"), href.indexOf("',null"));
							// Detail pages go through the listing page's client, sharing its
							// cookies.
							HtmlPage newPage = webClient.getPage(infoUrl + newArg);
							Thread.sleep(5000);
							InputStream newIs = newPage.getWebResponse().getContentAsStream();
							InputStreamReader newIsr = new InputStreamReader(newIs,"UTF-8");
							BufferedReader newBr = new BufferedReader(newIsr);
							String newLine = null;
							StringBuffer newSb = new StringBuffer();
							while ((newLine = newBr.readLine()) != null) {
								newSb.append(newLine);
							}
							Document infoDoc = Jsoup.parse(newSb.toString());
							Element tbody = infoDoc.select("tbody").first();
							Elements infoTrs = new Elements();
							// A detail page without a tbody or rows retries the same record: i--
							// cancels the for loop's increment and j is left as is, so the same
							// tbody and row are read on the next pass.
							if (tbody == null) {
								i--;
								break;
							}
							infoTrs = tbody.select("tr");
							if (infoTrs.size() == 0) {
								i--;
								break;
							}
							values = new ArrayList<String>();
							for (int p = 1; p < infoTrs.size(); p++) {
								if (p == (infoTrs.size() - 2)) {
									continue;
								}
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
							if (j == 0) {
								values.add(curstart+"");
								values.add("1");
							} else if (j == 29) {
								values.add(curstart+"");
								values.add("15");
							} else {
								values.add(curstart +"");
								values.add((j/2+1)+"");
							}
							
							String sql = makeSql(values, "jinkouDrugInfo");
							DMLUtil.saveInfo(sql, values);
							System.out.println(sql);
							DMLUtil.delProgress("jkyp");
							if (j == 0) {
								DMLUtil.saveProgress("jkyp", String.valueOf(curstart),
										String.valueOf(1));
							} else if (j == 29){
								DMLUtil.saveProgress("jkyp", String.valueOf(curstart),
										String.valueOf(15));
							} else {
								DMLUtil.saveProgress("jkyp", String.valueOf(curstart),
										String.valueOf(j/2+1));
							}
						}
						j++;
					}
				}
				Thread.sleep(10000);
				j = 0;
			}
		} catch (Exception e) {
			// After a connect timeout, the crawl waits 30 minutes and resumes one record past the
			// stored progress rather than writing the current position. Stored (curpage 7, cursize
			// 4) becomes cursize 5, starting at row 8; cursize 14 becomes 15, which moves on to
			// page 8.
			if ("Connect to app1.sfda.gov.cn:80 [app1.sfda.gov.cn/125.35.6.7] failed: connect timed out".equals(e.getMessage())) {
				try {
					JSONObject newParam = DMLUtil.findProgress("jkyp"); 
					DMLUtil.saveError("jkyp", String.valueOf(curstart), String.valueOf(1), String.valueOf(System.currentTimeMillis()));
					Thread.sleep(1800000);
					newParam.put("cursize", newParam.getInt("cursize") + 1);
					getJKYP(newParam);
					return;
				} catch (InterruptedException e1) {
					e1.printStackTrace();
				}
			}
			// Any other failure writes the current page and record as progress and logs the error.
			// It waits 15 s, then reloads progress and resumes one record further, as in the
			// timeout branch.
			try {
				if (j == 0) {
					DMLUtil.saveProgress("jkyp", String.valueOf(curstart),
							String.valueOf(1));
					DMLUtil.saveError("jkyp", String.valueOf(curstart), String.valueOf(1),
							e.getMessage());
				} else if (j == 29) {
					DMLUtil.saveProgress("jkyp", String.valueOf(curstart),
							String.valueOf(15));
					DMLUtil.saveError("jkyp", String.valueOf(curstart), String.valueOf(15),
							e.getMessage());
				} else {
					DMLUtil.saveProgress("jkyp", String.valueOf(curstart),
							String.valueOf((j/2+1)));
					DMLUtil.saveError("jkyp", String.valueOf(curstart), String.valueOf((j/2+1)),
							e.getMessage());
				}
				Thread.sleep(15000);
				JSONObject newParam = DMLUtil.findProgress("jkyp"); 
				newParam.put("cursize", newParam.getInt("cursize")+1);
				getJKYP(newParam);
			} catch (InterruptedException e1) {
				e1.printStackTrace();
			}
		} finally {
			if(webClient!=null){
				webClient.closeAllWindows();
			}
		}
	}
	
	/**
	 * Refetches one jkyp record the way getGCYPByCon does, storing into jinkoudruginfo, the table
	 * findLoseData checks for this sign; errors are logged under jkyplose.
	 */
	public static void getJKYPByCon(int curpage, int size){
		List<String> values = null;
		WebClient webClient = null;
		try {
			String infoUrl = Configuration.getProperty("torraren.sfdaUrl", "http://app1.sfda.gov.cn") + "/datasearch/face3/";
			String url = Configuration.getProperty("torraren.sfdaUrl", "http://app1.sfda.gov.cn") + "/datasearch/face3/search.jsp?tableId=36&bcId=124356651564146415214424405468&curstart=" + curpage;
			String refer = url;
			URL link = new URL(url);
			webClient = new WebClient(BrowserVersion.CHROME);
			WebRequest request = new WebRequest(link);
			request.setAdditionalHeader("Referer", refer);
			request.setAdditionalHeader("User-Agent",
					"Mozilla/5.0 (Macintosh; Intel Mac OS X 10_9_5) AppleWebKit 537.36 (KHTML, like Gecko) Chrome");
			webClient.getOptions().setJavaScriptEnabled(true);
			webClient.getOptions().setCssEnabled(false);
			webClient.getOptions().setTimeout(5000);
			webClient.getOptions().setThrowExceptionOnScriptError(false);
			webClient.setAjaxController(new NicelyResynchronizingAjaxController());
			HtmlPage page = webClient.getPage(request);
			Thread.sleep(3000);
			Document doc = Jsoup.parse(page.asXml());
			Elements tbodys = doc.select("tbody");
			if (tbodys.size() == 0) {
				getJKYPByCon(curpage, size);
			}
			for (int i = 2; i < (tbodys.size() - 3); i++) {
				Elements trs = tbodys.get(i).select("tr");
				int j = (2 * size) - 2;
				if (j % 2 == 0) {
					Elements tds = trs.get(2 * size - 2).select("td");
					Elements as = null;
					if (tds != null) {
						as = tds.get(0).select("a");
					}
					String href = null;
					if (as != null) {
						href = as.get(0).attr("href");
					}
					String newArg = href.substring(
							href.indexOf("content.jsp?"),
							href.indexOf("',null"));
					HtmlPage newPage = webClient.getPage(infoUrl + newArg);
					Thread.sleep(3000);
					String infoXml = newPage.asXml();
					Document infoDoc = Jsoup.parse(infoXml);
					Element tbody = infoDoc
							.select("tbody").first();
					Elements infoTrs = tbody.select("tr");
					values = new ArrayList<String>();
					for (int p = 1; p < infoTrs.size(); p++) {
						if (p == (infoTrs.size() - 2)) {
							continue;
						}
						Elements infoTds = infoTrs
								.get(p).select("td");
						for (int q = 0; q < infoTds
								.size(); q++) {
							String text = infoTds.get(q).text();
							if (q % 2 != 0) {
								values.add(text);
							}
						}
					}
					values.add(curpage + "");
					values.add(size + "");
					String sql = makeSql(values, "jinkoudruginfo");
					DMLUtil.saveInfo(sql, values);
					System.out.println(sql);
				}
			}
		} catch (Exception e) {
			try {
				DMLUtil.saveError("jkyplose", String.valueOf(curpage), String.valueOf(size),
						e.getMessage());
				Thread.sleep(15000);
				getJKYPByCon(curpage, size);
			} catch (InterruptedException e1) {
			}
		}
	}
	
	//生产企业
	public static int getSCQYPage() {
		// Reads the scqy page count from the base.jsp listing, using a UTF-8 read of the raw
		// response and the tbody 4 and 共…页 rule. Empty documents retry at once; the exact
		// connect-timeout message waits 30 minutes and other failures wait 10 s before the
		// recursive retry.
		System.out.println("查询生产企业页数");
		WebClient webClient = null;
		int page = 0;
		try {
			String url = Configuration.getProperty("torraren.sfdaUrl", "http://app1.sfda.gov.cn") + "/datasearchcnda/face3/base.jsp?tableId=34&tableName=TABLE34&title=%D2%A9%C6%B7%C9%FA%B2%FA%C6%F3%D2%B5&bcId=152911762991938722993241728138";
			String refer = url;
			URL link = new URL(url);
			webClient = new WebClient(BrowserVersion.CHROME);
			WebRequest request = new WebRequest(link);
			request.setAdditionalHeader("Referer", refer);
			request.setAdditionalHeader("User-Agent",
					"Mozilla/5.0 (Macintosh; Intel Mac OS X 10_9_5) AppleWebKit 537.36 (KHTML, like Gecko) Chrome");
			webClient.getOptions().setJavaScriptEnabled(true);
			webClient.getOptions().setCssEnabled(false);
			webClient.getOptions().setTimeout(5000);
			webClient.getOptions().setThrowExceptionOnScriptError(false);
			webClient.setAjaxController(new NicelyResynchronizingAjaxController());
			HtmlPage htmlPage = webClient.getPage(request);
			InputStream is = htmlPage.getWebResponse().getContentAsStream();
			InputStreamReader isr = new InputStreamReader(is,"UTF-8");
			BufferedReader br = new BufferedReader(isr);
			String line = null;
			StringBuffer sb = new StringBuffer();
			while ((line = br.readLine()) != null) {
				sb.append(line);
			}
			Document doc = Jsoup.parse(sb.toString());
			if (doc.getElementsByTag("tbody").size() == 0) {
				System.out.println("生产企业页数tbody为空");
				return getSCQYPage();
			}
			Element tbody = doc.getElementsByTag("tbody").get(4);
			Element td = tbody.getElementsByTag("tr").get(0)
					.getElementsByTag("td").get(0);
			String tdText = td.text().trim();
			page = Integer.valueOf(tdText.substring(
					tdText.indexOf("共") + 1,
					tdText.indexOf("页",
							tdText.indexOf("页") + 1)));
			System.out.println("页数为:"+page);
		} catch (Exception e) {
			if ("Connect to app1.sfda.gov.cn:80 [app1.sfda.gov.cn/125.35.6.7] failed: connect timed out".equals(e.getMessage())) {
				try {
					JSONObject newParam = DMLUtil.findProgress("scqy"); 
					DMLUtil.saveError("findscqy", String.valueOf(1), String.valueOf(1), String.valueOf(System.currentTimeMillis()));
					Thread.sleep(1800000);
					return getSCQYPage();
				} catch (InterruptedException e1) {
					e1.printStackTrace();
				}
			}
			try {
				DMLUtil.saveError("findscqy", "1", "1", e.getMessage());
				Thread.sleep(10000);
				page = getSCQYPage();
			} catch (InterruptedException e1) {
				e1.printStackTrace();
			}
		} finally {
			if(webClient!=null){
				webClient.closeAllWindows();
			}
		}
		return page;
	}
	
	/**
	 * Crawls the scqy base.jsp listing with getGCYP's resume and row rules. It returns false
	 * whenever this call caught an exception, including in the timeout branch.
	 */
	public static boolean getSCQY(JSONObject param) {
		System.out.println("下载生产企业");
		WebClient webClient = null;
		List<String> values = null;
		int curstart = 0, j = 0;
		boolean result = true;
		try {
			//j为每页数据编号，从0开始
			if (param.getInt("cursize") == 1) {
				j = 0;
			} else if (param.getInt("cursize") == 15){
				j = 0;
			} else {
				j = (2 * (param.getInt("cursize"))) - 2;
			}
			String infoUrl = Configuration.getProperty("torraren.sfdaUrl", "http://app1.sfda.gov.cn") + "/datasearch/face3/";
			if (param.getInt("cursize") == 15) {
				curstart = param.getInt("curpage") + 1;
			} else {
				curstart = param.getInt("curpage");
			}
			int totalPage = getSCQYPage();
			for (; curstart <= totalPage; curstart++) {
				// The listing is requested by plain URL, without the Referer and User-Agent
				// headers the other crawlers add, while detail links still resolve against infoUrl
				// under /datasearch/face3/.
				String url = Configuration.getProperty("torraren.sfdaUrl", "http://app1.sfda.gov.cn") + "/datasearchcnda/face3/base.jsp?tableId=34&tableName=TABLE34&title=%D2%A9%C6%B7%C9%FA%B2%FA%C6%F3%D2%B5&bcId=152911762991938722993241728138&curstart=" + curstart;
				if (webClient != null) {
					webClient.closeAllWindows();
				}
				webClient = new WebClient(BrowserVersion.CHROME);
				webClient.getOptions().setJavaScriptEnabled(true);
				webClient.getOptions().setCssEnabled(false);
				webClient.getOptions().setTimeout(5000);
				webClient.getOptions().setThrowExceptionOnScriptError(false);
				webClient.setAjaxController(new NicelyResynchronizingAjaxController());
				HtmlPage page = webClient.getPage(url);
				InputStream is = page.getWebResponse().getContentAsStream();
				InputStreamReader isr = new InputStreamReader(is,"UTF-8");
				BufferedReader br = new BufferedReader(isr);
				String line = null;
				StringBuffer sb = new StringBuffer();
				while ((line = br.readLine()) != null) {
					sb.append(line);
				}
				Document doc = Jsoup.parse(sb.toString());
				Elements tbodys = doc.select("tbody");
				if (tbodys.size() == 0) {
					curstart--;
					continue;
				}
				// This uses the same tbody window and carries j across tbodys, as in getGCYP.
				for (int i = 2; i < (tbodys.size() - 3); i++) {
					Elements trs = tbodys.get(i).select("tr");
					while (true) {
						if (j >= trs.size()) {
							break;
						}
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
							// Each detail page gets its own client with a 2 s JavaScript timeout,
							// closed as soon as the response body has been read.
							WebClient webClient2 = null;
							webClient2 = new WebClient(BrowserVersion.CHROME);
							webClient2.getOptions().setJavaScriptEnabled(true);
							webClient2.getOptions().setCssEnabled(false);
							webClient2.getOptions().setTimeout(5000);
							webClient2.getOptions().setThrowExceptionOnScriptError(false);
							webClient2.setJavaScriptTimeout(2000);  
							webClient2.setAjaxController(new NicelyResynchronizingAjaxController());
							String newArg = href.substring(href.indexOf("content.jsp?"), href.indexOf("',null"));
							HtmlPage newPage = webClient2.getPage(infoUrl + newArg);
							Thread.sleep(5000);
							InputStream newIs = newPage.getWebResponse().getContentAsStream();
							InputStreamReader newIsr = new InputStreamReader(newIs,"UTF-8");
							BufferedReader newBr = new BufferedReader(newIsr);
							String newLine = null;
							StringBuffer newSb = new StringBuffer();
							while ((newLine = newBr.readLine()) != null) {
								newSb.append(newLine);
							}
							webClient2.closeAllWindows();
							Document infoDoc = Jsoup.parse(newSb.toString());
							Element tbody = infoDoc.select("tbody").first();
							Elements infoTrs = new Elements();
							if (tbody == null) {
								i--;
								break;
							}
							infoTrs = tbody.select("tr");
							 if (infoTrs.size() == 0) {
								i--;
								break;
							}
							values = new ArrayList<String>();
							for (int p = 1; p < infoTrs.size(); p++) {
								if (p == (infoTrs.size() - 2)) {
									continue;
								}
								Elements infoTds = infoTrs.get(p).select("td");
								for (int q = 0; q < infoTds.size(); q++) {
									String text = infoTds.get(q).text();
									// Cells are stored as read, without the quote replacement done
									// for gcyp and jkyp.
									if (q % 2 != 0) {
										values.add(text);
									}
								}
							}
							if (j == 0) {
								values.add(curstart+"");
								values.add("1");
							} else if (j == 29) {
								values.add(curstart+"");
								values.add("15");
							} else {
								values.add(curstart +"");
								values.add((j/2+1)+"");
							}
							
							String sql = makeSql(values, "drugproductent");
							DMLUtil.saveInfo(sql, values);
							System.out.println(sql);
							DMLUtil.delProgress("scqy");
							if (j == 0) {
								DMLUtil.saveProgress("scqy", String.valueOf(curstart),
										String.valueOf(1));
							} else if (j == 29){
								DMLUtil.saveProgress("scqy", String.valueOf(curstart),
										String.valueOf(15));
							} else {
								DMLUtil.saveProgress("scqy", String.valueOf(curstart),
										String.valueOf(j/2+1));
							}
							// Waits another 5 s after each stored record, on top of the 5 s after
							// the detail fetch.
							Thread.sleep(5000);
						}
						j++;
					}
				}
				Thread.sleep(5000);
				j = 0;
			}
		} catch (Exception e) {
			e.printStackTrace();
			// The timeout handling matches getJKYP: a 30-minute wait, then resuming one record
			// past the stored progress, and this call returns false.
			if ("Connect to app1.sfda.gov.cn:80 [app1.sfda.gov.cn/125.35.6.7] failed: connect timed out".equals(e.getMessage())) {
				try {
					JSONObject newParam = DMLUtil.findProgress("scqy"); 
					DMLUtil.saveError("scqy", String.valueOf(curstart), String.valueOf(1), String.valueOf(System.currentTimeMillis()));
					Thread.sleep(1800000);
					newParam.put("cursize", newParam.getInt("cursize") + 1);
					getSCQY(newParam);
					return false;
				} catch (InterruptedException e1) {
					e1.printStackTrace();
				}
			}
			// Other failures record the position and error, wait 10 s, and resume one record past
			// the reloaded progress.
			try {
				result = false;
				if (j == 0) {
					DMLUtil.saveProgress("scqy", String.valueOf(curstart),
							String.valueOf(1));
					DMLUtil.saveError("scqy", String.valueOf(curstart), String.valueOf(1),
							e.getMessage());
				} else if (j == 29) {
					DMLUtil.saveProgress("scqy", String.valueOf(curstart),
							String.valueOf(15));
					DMLUtil.saveError("scqy", String.valueOf(curstart), String.valueOf(15),
							e.getMessage());
				} else {
					DMLUtil.saveProgress("scqy", String.valueOf(curstart),
							String.valueOf((j/2+1)));
					DMLUtil.saveError("scqy", String.valueOf(curstart), String.valueOf((j/2+1)),
							e.getMessage());
				}
				Thread.sleep(10000);
				JSONObject newParam = DMLUtil.findProgress("scqy"); 
				newParam.put("cursize", newParam.getInt("cursize")+1);
				getSCQY(newParam);
			} catch (InterruptedException e1) {
				e1.printStackTrace();
			}
		} finally {
			if(webClient!=null){
				webClient.closeAllWindows();
			}
		}
		return result;
	}
	
	/**
	 * Refetches one scqy record through the search.jsp listing for tableId 34 rather than the
	 * base.jsp listing getSCQY walks, so curpage and size index that listing's pages and rows. The
	 * row goes to drugproductent with curpage and size appended.
	 */
	public static void getSCQYByCon(int curpage, int size){
		List<String> values = null;
		WebClient webClient = null;
		try {
			String infoUrl = Configuration.getProperty("torraren.sfdaUrl", "http://app1.sfda.gov.cn") + "/datasearch/face3/";
			String url = Configuration.getProperty("torraren.sfdaUrl", "http://app1.sfda.gov.cn") + "/datasearch/face3/search.jsp?tableId=34&bcId=118103348874362715907884020353&curstart=" + curpage;
			String refer = url;
			URL link = new URL(url);
			webClient = new WebClient(BrowserVersion.CHROME);
			WebRequest request = new WebRequest(link);
			request.setAdditionalHeader("Referer", refer);
			request.setAdditionalHeader("User-Agent",
					"Mozilla/5.0 (Macintosh; Intel Mac OS X 10_9_5) AppleWebKit 537.36 (KHTML, like Gecko) Chrome");
			webClient.getOptions().setJavaScriptEnabled(true);
			webClient.getOptions().setCssEnabled(false);
			webClient.getOptions().setTimeout(5000);
			webClient.getOptions().setThrowExceptionOnScriptError(false);
			webClient.setAjaxController(new NicelyResynchronizingAjaxController());
			HtmlPage page = webClient.getPage(request);
			Thread.sleep(3000);
			Document doc = Jsoup.parse(page.asXml());
			Elements tbodys = doc.select("tbody");
			if (tbodys.size() == 0) {
				getSCQYByCon(curpage, size);
			}
			for (int i = 2; i < (tbodys.size() - 3); i++) {
				Elements trs = tbodys.get(i).select("tr");
				int j = (2 * size) - 2;
				if (j % 2 == 0) {
					Elements tds = trs.get(2 * size - 2).select("td");
					Elements as = null;
					if (tds != null) {
						as = tds.get(0).select("a");
					}
					String href = null;
					if (as != null) {
						href = as.get(0).attr("href");
					}
					String newArg = href.substring(
							href.indexOf("content.jsp?"),
							href.indexOf("',null"));
					HtmlPage newPage = webClient.getPage(infoUrl + newArg);
					Thread.sleep(3000);
					String infoXml = newPage.asXml();
					Document infoDoc = Jsoup.parse(infoXml);
					Element tbody = infoDoc.select("tbody")
							.first();
					Elements infoTrs = tbody.select("tr");
					values = new ArrayList<String>();
					for (int p = 1; p < infoTrs.size(); p++) {
						if (p == (infoTrs.size() - 2)) {
							continue;
						}
						Elements infoTds = infoTrs
								.get(p).select("td");
						for (int q = 0; q < infoTds
								.size(); q++) {
							String text = infoTds.get(q)
									.text();
							if (q % 2 != 0) {
								values.add(text);
							}
						}
					}
					values.add(curpage + "");
					values.add(size + "");
					String sql = makeSql(values, "drugproductent");
					DMLUtil.saveInfo(sql, values);
					System.out.println(sql);
				}
			}
		} catch (Exception e) {
			try {
				DMLUtil.saveError("scqylose", String.valueOf(curpage), String.valueOf(size),
						e.getMessage());
				Thread.sleep(15000);
				getSCQYByCon(curpage, size);
			} catch (InterruptedException e1) {
			}
		}
	}
	
	//经营企业
	public static int getJYQYPage() {
		// Reads the jyqy page count with cookies enabled, visiting the site root before the
		// listing. An empty document restarts the call immediately, whatever findProgress returns.
		// Any exception waits 10 minutes before the recursive retry.
		int page = 0;
		WebClient webClient = null;
		try {
			webClient = new WebClient(BrowserVersion.CHROME);
			webClient.getCookieManager().setCookiesEnabled(true);
			webClient.getOptions().setJavaScriptEnabled(true);
			webClient.getOptions().setCssEnabled(false);
			webClient.getOptions().setTimeout(5000);
			webClient.getOptions().setThrowExceptionOnScriptError(false);
			webClient.setAjaxController(new NicelyResynchronizingAjaxController());
			//获取cookies以供后期访问
			String url1 = Configuration.getProperty("torraren.sfdaUrl", "http://app1.sfda.gov.cn") + "/";
			webClient.getPage(url1);
			String url2 = Configuration.getProperty("torraren.sfdaUrl", "http://app1.sfda.gov.cn") + "/datasearch/face3/search.jsp?tableId=41&bcId=118715854214917952033010551784";
			HtmlPage htmlPage = webClient.getPage(url2);
			Document doc = Jsoup.parse(htmlPage.asXml());
			if (doc.getElementsByTag("tbody").size() == 0) {
				System.out.println("经营企业页数tbody为空");
				JSONObject jkypParam = DMLUtil.findProgress("jyqy");
				if (jkypParam == null) {
					jkypParam = new JSONObject();
					jkypParam.put("curpage", "1");  
					jkypParam.put("cursize", "1");
					return getJYQYPage();
				} else {
					return getJYQYPage();
				}
			}
			Element tbody = doc.getElementsByTag("tbody").get(4);
			Element td = tbody.getElementsByTag("tr").get(0)
					.getElementsByTag("td").get(0);
			String tdText = td.text().trim();
			page = Integer.valueOf(tdText.substring(
					tdText.indexOf("共") + 1,
					tdText.indexOf("页",
							tdText.indexOf("页") + 1)));
			System.out.println(page);
		} catch (Exception e) {
			try {
				DMLUtil.saveError("findjyqy", "1", "1", e.getMessage());
				Thread.sleep(600000);
				page = getJYQYPage();
			} catch (InterruptedException e1) {
				e1.printStackTrace();
			}
		}
		return page;
	}
	
	/**
	 * Crawls the jyqy listing with one cookie-enabled client kept for the whole call, and fetches
	 * each listing page and every detail page through it.
	 */
	public static boolean getJYQY(JSONObject param) {
		System.out.println(param);
		WebClient webClient = null;
		List<String> values = null;
		int j = 0, curstart = 0;
		boolean result = true;
		try {
			String preUrl = Configuration.getProperty("torraren.sfdaUrl", "http://app1.sfda.gov.cn") + "/";
			webClient = new WebClient(BrowserVersion.CHROME);
			webClient.getCookieManager().setCookiesEnabled(true);
			webClient.getOptions().setJavaScriptEnabled(true);
			webClient.getOptions().setCssEnabled(false);
			webClient.getOptions().setTimeout(5000);
			webClient.getOptions().setThrowExceptionOnScriptError(false);
			webClient.setAjaxController(new NicelyResynchronizingAjaxController());
			//j为每页数据编号，从0开始
			if (param.getInt("cursize") == 1) {
				j = 0;
			} else if (param.getInt("cursize") == 15){
				j = 0;
			} else {
				// The row start follows the same cursize rule as getGCYP: cursize 5 gives row 8.
				j = (2 * (param.getInt("cursize"))) - 2;
			}
			String infoUrl = Configuration.getProperty("torraren.sfdaUrl", "http://app1.sfda.gov.cn") + "/datasearch/face3/";
			if (param.getInt("cursize") == 15) {
				curstart = param.getInt("curpage") + 1;
			} else {
				curstart = param.getInt("curpage");
			}
			int totalPage = getJYQYPage();
			for (; curstart <= totalPage; curstart++) {
				// Visits the site root again before every listing page, through the same client
				// whose cookie manager was enabled above.
				webClient.getPage(preUrl);
				
				String url2 = Configuration.getProperty("torraren.sfdaUrl", "http://app1.sfda.gov.cn") + "/datasearch/face3/search.jsp?tableId=41&bcId=118715854214917952033010551784&curstart=" + curstart;
				HtmlPage page1 = webClient.getPage(url2);
				InputStream is = page1.getWebResponse().getContentAsStream();
				InputStreamReader isr = new InputStreamReader(is,"UTF-8");
				BufferedReader br = new BufferedReader(isr);
				String line = null;
				StringBuffer sb = new StringBuffer();
				while ((line = br.readLine()) != null) {
					sb.append(line);
				}
				Document doc = Jsoup.parse(sb.toString());
				System.out.println(doc);
				Elements tbodys = doc.select("tbody");
				if (tbodys.size() == 0) {
					curstart--;
					continue;
				}
				for (int i = 2; i < (tbodys.size() - 3); i++) {
					Elements trs = tbodys.get(i).select("tr");
					while (true) {
						if (j >= trs.size()) {
							break;
						}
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
							String newArg = href.substring(href.indexOf("content.jsp?"), href.indexOf("',null"));
							HtmlPage newPage = webClient.getPage(infoUrl + newArg);
							Thread.sleep(5000);
							InputStream newIs = newPage.getWebResponse().getContentAsStream();
							InputStreamReader newIsr = new InputStreamReader(newIs,"UTF-8");
							BufferedReader newBr = new BufferedReader(newIsr);
							String newLine = null;
							StringBuffer newSb = new StringBuffer();
							while ((newLine = newBr.readLine()) != null) {
								newSb.append(newLine);
							}
							Document infoDoc = Jsoup.parse(newSb.toString());
							Element tbody = infoDoc.select("tbody").first();
							Elements infoTrs = new Elements();
							// A detail page without a tbody or rows retries the same tbody and
							// row, as in getJKYP.
							if (tbody == null) {
								i--;
								break;
							}
							infoTrs = tbody.select("tr");
							if (infoTrs.size() == 0) {
								i--;
								break;
							}
							values = new ArrayList<String>();
							for (int p = 1; p < infoTrs.size(); p++) {
								if (p == (infoTrs.size() - 2)) {
									continue;
								}
								Elements infoTds = infoTrs.get(p).select("td");
								for (int q = 0; q < infoTds.size(); q++) {
									String text = infoTds.get(q).text();
									if (q % 2 != 0) {
										values.add(text);
									}
								}
							}
							if (j == 0) {
								values.add(curstart+"");
								values.add("1");
							} else if (j == 29) {
								values.add(curstart+"");
								values.add("15");
							} else {
								values.add(curstart +"");
								values.add((j/2+1)+"");
							}
							
							String sql = makeSql(values, "DrugOperate");
							DMLUtil.saveInfo(sql, values);
							System.out.println(sql);
							DMLUtil.delProgress("jyqy");
							if (j == 0) {
								DMLUtil.saveProgress("jyqy", String.valueOf(curstart),
										String.valueOf(1));
							} else if (j == 29){
								DMLUtil.saveProgress("jyqy", String.valueOf(curstart),
										String.valueOf(15));
							} else {
								DMLUtil.saveProgress("jyqy", String.valueOf(curstart),
										String.valueOf(j/2+1));
							}
						}
						j++;
					}
				}
				Thread.sleep(10000);
				j = 0;
			}
		} catch (Exception e) {
			result = false;
			try {
				// Progress is written only when curstart was already set from param, so a failure
				// before that leaves the stored progress untouched. The retry waits 15 s and
				// reloads progress without advancing cursize, so the stored record is fetched
				// again.
				if (curstart != 0) {
					if (j == 0) {
						DMLUtil.saveProgress("jyqy", String.valueOf(curstart),
								String.valueOf(1));
						DMLUtil.saveError("jyqy", String.valueOf(curstart), String.valueOf(1),
								e.getMessage());
					} else if (j == 29) {
						DMLUtil.saveProgress("jyqy", String.valueOf(curstart),
								String.valueOf(15));
						DMLUtil.saveError("jyqy", String.valueOf(curstart), String.valueOf(15),
								e.getMessage());
					} else {
						DMLUtil.saveProgress("jyqy", String.valueOf(curstart),
								String.valueOf((j/2+1)));
						DMLUtil.saveError("jyqy", String.valueOf(curstart), String.valueOf((j/2+1)),
								e.getMessage());
					}
				}
				Thread.sleep(15000);
				JSONObject newParam = DMLUtil.findProgress("jyqy"); 
				getJYQY(newParam);
			} catch (InterruptedException e1) {
				e1.printStackTrace();
			}
		} finally {
			if(webClient!=null){
				webClient.closeAllWindows();
			}
		}
		return result;
	}
	
	/**
	 * Refetches one jyqy record from the tableId 41 listing that getJYQY walks, but with a fresh
	 * client and headers instead of a root visit. The row goes to drugoperate with curpage and
	 * size appended.
	 */
	public static void getJYQYByCon(int curpage, int size){
		List<String> values = null;
		WebClient webClient = null;
		try {
			String infoUrl = Configuration.getProperty("torraren.sfdaUrl", "http://app1.sfda.gov.cn") + "/datasearch/face3/";
			String url = Configuration.getProperty("torraren.sfdaUrl", "http://app1.sfda.gov.cn") + "/datasearch/face3/search.jsp?tableId=41&bcId=118715854214917952033010551784&curstart=" + curpage;
			String refer = url;
			URL link = new URL(url);
			webClient = new WebClient(BrowserVersion.CHROME);
			WebRequest request = new WebRequest(link);
			request.setAdditionalHeader("Referer", refer);
			request.setAdditionalHeader("User-Agent",
					"Mozilla/5.0 (Macintosh; Intel Mac OS X 10_9_5) AppleWebKit 537.36 (KHTML, like Gecko) Chrome");
			webClient.getOptions().setJavaScriptEnabled(true);
			webClient.getOptions().setCssEnabled(false);
			webClient.getOptions().setTimeout(5000);
			webClient.getOptions().setThrowExceptionOnScriptError(false);
			webClient.setAjaxController(new NicelyResynchronizingAjaxController());
			HtmlPage page = webClient.getPage(request);
			Thread.sleep(3000);
			Document doc = Jsoup.parse(page.asXml());
			Elements tbodys = doc.select("tbody");
			if (tbodys.size() == 0) {
				getJYQYByCon(curpage, size);
			}
			for (int i = 2; i < (tbodys.size() - 3); i++) {
				Elements trs = tbodys.get(i).select("tr");
				int j = (2 * size) - 2;
				if (j % 2 == 0) {
					Elements tds = trs.get(2 * size - 2).select("td");
					Elements as = null;
					if (tds != null) {
						as = tds.get(0).select("a");
					}
					String href = null;
					if (as != null) {
						href = as.get(0).attr("href");
					}
					String newArg = href.substring(href.indexOf("content.jsp?"),
							href.indexOf("',null"));
					HtmlPage newPage = webClient.getPage(infoUrl + newArg);
					Thread.sleep(3000);
					String infoXml = newPage.asXml();
					Document infoDoc = Jsoup.parse(infoXml);
					Element tbody = infoDoc.select("tbody").first();
					Elements infoTrs = tbody.select("tr");
					values = new ArrayList<String>();
					for (int p = 1; p < infoTrs.size(); p++) {
						if (p == (infoTrs.size() - 2)) {
							continue;
						}
						Elements infoTds = infoTrs.get(p).select("td");
						for (int q = 0; q < infoTds.size(); q++) {
							String text = infoTds.get(q).text();
							if (q % 2 != 0) {
								values.add(text);
							}
						}
					}
					values.add(curpage + "");
					values.add(size + "");
					String sql = makeSql(values, "drugoperate");
					DMLUtil.saveInfo(sql, values);
					System.out.println(sql);
				}
			}
		} catch (Exception e) {
			try {
				DMLUtil.saveError("jyqylose", String.valueOf(curpage), String.valueOf(size),
						e.getMessage());
				Thread.sleep(15000);
				getJYQYByCon(curpage, size);
			} catch (InterruptedException e1) {
			}
		}
	}
	
	/**
	 * Builds insert text with one ? per value; for three values and table t the result is insert
	 * into t values(?,?,?, and DMLUtil.saveInfo receives it together with the values list.
	 */
	public static String makeSql(List<String> values, String tableName) {
		String sql = "insert into " + tableName + " values(";
		for (int i = 0; i < values.size(); i++) {
			sql += "?,";
		}
		return sql;
	}
	
	/**
	 * Refetches records missing from a table. The sign picks the page-count method, the table and
	 * the ByCon method; an unknown sign leaves totalPage at 0, so no page is checked.
	 */
	public static void findLoseData (String sign) {
		int totalPage = 0, i, j;
		String table = "";
		if ("gcyp".equals(sign)) {
			totalPage = getGCYPPage();
			table = "guochandruginfo";
		} else if ("jkyp".equals(sign)) {
			totalPage = getJKYPPage();
			table = "jinkoudruginfo";
		} else if ("scqy".equals(sign)) {
			totalPage = getSCQYPage();
			table = "drugproductent";
		} else if ("jyqy".equals(sign)) {
			totalPage = getJYQYPage();
			table = "drugoperate";
		}
		List<String> pageSizes = null;
		// Pages 1 to totalPage-1 are checked, so the last page is never examined here.
		for (i = 1; i < totalPage; i++) {
			pageSizes = DMLUtil.findScLoseData(table, String.valueOf(i));
			// A page is examined only when findScLoseData returns other than 15 entries; then each
			// number 1 to 15 absent from the list is refetched. A list of 14 entries lacking "3"
			// for page 4 with sign scqy calls getSCQYByCon(4, 3). Entries are compared as strings,
			// so stored record numbers must match String.valueOf output exactly.
			if (pageSizes.size() != 15) {
				for (j = 1; j <= 15; j++) {
					if (!pageSizes.contains(String.valueOf(j))) {
						System.out.println("第" + i + "页,第" + j + "个");
						if ("gcyp".equals(sign)) {
							getGCYPByCon(i, j);
						} else if ("jkyp".equals(sign)) {
							getJKYPByCon(i, j);
						} else if ("scqy".equals(sign)) {
							getSCQYByCon(i, j);
						} else if ("jyqy".equals(sign)) {
							getJYQYByCon(i, j);
						}
					}
				}
			}
		}
	}
}
