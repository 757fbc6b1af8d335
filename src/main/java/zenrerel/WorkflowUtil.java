/*
 * Servlet helpers that start a workflow from a JSON request body and resolve the current user.
 * startWorkflow reads the body with readStreamParameter, takes seven string fields and passes them
 * to FormUtilFacade. getCurrentUserContext uses a non-anonymous context already held in the
 * session. Otherwise it rebuilds one from a pid, checks it against the request's identifiers, and
 * stores it back in the session.
 */
package zenrerel;

import com.artery.db.Database;
import com.artery.form.parser.xul.FormWindow;
import com.artery.form.saver.FormData;
import com.artery.form.serverscript.FormUtilFacade;
import com.artery.portal.UserContext;
import com.artery.portal.UserSession;
import com.artery.security.AuthenticationException;
import com.artery.util.HttpUtil;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.sql.SQLException;

import javax.servlet.ServletInputStream;
import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.commons.lang.StringUtils;
import org.json.JSONObject;

public class WorkflowUtil {
	
	/**
	 * 根据请求体中的JSON参数启动流程
	 * @throws IOException 
	 */
	public static void startWorkflow(HttpServletRequest request,
			HttpServletResponse response) throws SQLException, IOException {
		// Resolving the user can create a session and store a rebuilt context in it, before any
		// form work starts.
		System.out.println(getCurrentUserContext(request));
		Database dbc = new Database();
		String reqParam = readStreamParameter(request.getInputStream());
		JSONObject param = new JSONObject(reqParam);
		// JSONObject.getString throws if a key is missing, so the body must carry all seven
		// fields.
		String billno= param.getString("billno");
		String billcode= param.getString("billcode");
		String Workflowid= param.getString("Workflowid");
		String SaveButton= param.getString("SaveButton");
		String ruleid= param.getString("ruleid");
		String summary= param.getString("summary");
		String remark= param.getString("remark");
		FormUtilFacade ff = new FormUtilFacade(dbc, request, null, new FormData(request,new FormWindow()));
		ff.startWorkflow( billno, billcode, Workflowid, SaveButton, ruleid, summary, remark);
		
	}
	 /** 读取请求参数 
     * @param in 
     * @return String 
     */  
    public static String readStreamParameter(ServletInputStream in){  
        StringBuilder buffer = new StringBuilder(); 
        BufferedReader reader = null;
        try {
            reader = new BufferedReader(new InputStreamReader(in, "UTF-8"));    
        	
            String line = null;  
        
            // readLine strips line breaks and none are added back, so a body that spans several
            // lines comes back as one joined line.
            while ((line = reader.readLine()) != null) {  
                buffer.append(line);  
            }  
        
        } catch (Exception e) {
            System.out.print(e.getMessage()); 
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                    System.out.print(e.getMessage());
                }
            }
        } 
        return buffer.toString(); 
    }  

    /**
	 * 获取当前用户的UserContext
	 * 
	 * @param request
	 * @return
	 */
	public static UserContext getCurrentUserContext(HttpServletRequest request) {
		if(request == null){
			return null;
		}
		HttpSession session = request.getSession(true);
		UserContext userContext = null;
		UserSession userSession = null;
		if (session != null) {
			userSession = (UserSession) session
					.getAttribute("Artery_UserSession");
			if (userSession != null) {
				userContext = userSession.getUserContext();
				// A stored non-anonymous context is returned at once; an anonymous one is kept
				// only as a possible source of a pid.
				if (userContext != null && !userContext.isAnonymous()) {
					return userContext;
				}
			}
		}

		// The pid comes first from the _pid parameter, then from the stored context, then from the
		// __qypid cookie; getCookie returns "" rather than null when the cookie is absent.
		String pid = request.getParameter("_pid");
		if ((pid == null || pid.length() == 0) && (userContext != null)
				&& (userContext.getPid().length() > 0)) {
			pid = userContext.getPid();
		}
		if (pid == null || pid.length() == 0) {
			pid = getCookie(request, "__qypid");
		}

		if ((pid != null) && (pid.length() > 0)) {
			if (userContext == null) {
				userContext = new UserContext();
			}
			try {
				userContext.createByPID(pid);
				// When the rebuilt context carries a ucid, the request's ucid must match it, or no
				// user is returned.
				if(userContext.getUcid() != null && userContext.getUcid().length()>0){
					if(!HttpUtil.getUcid(request).equals(userContext.getUcid())){
						return null;
					}
				}
				//验证请求头中的clientID是否属于当前用户，防止跨浏览器模拟用户登录请求
				String client_key_header=HttpUtil.getHeader(request,"artery_cid");
				String client_key_cookie=HttpUtil.getCookie(request,"artery_cid");
				// The client id must be present in the artery_cid header or cookie, and one of
				// them must equal the context's client id.
				if(StringUtils.isEmpty(client_key_header) && StringUtils.isEmpty(client_key_cookie)){
					return null;
				}else if(!client_key_header.equals(userContext.getClientID()) && !client_key_cookie.equals(userContext.getClientID())){
					return null;
				}

			} catch (AuthenticationException ex) {
				return null;
			}
			if (session == null) {
				session = request.getSession(true);
				userSession = (UserSession) session
						.getAttribute("Artery_UserSession");
			}
			// On the first rebuild for this session, the context is wrapped in a new UserSession
			// under Artery_UserSession, so later calls return early above.
			if (userSession == null) {
				userSession = new UserSession(session.getId());
				session.setAttribute("Artery_UserSession", userSession);
			}
			userSession.setUserContext(userContext);
			return userContext;
		} else {
			return userContext;
		}
	}
    
	/**
	 * 根据指定名称从Cookie中取值
	 * 
	 * @param request
	 *            HttpServletRequest对象
	 * @param name
	 *            Cookie名称
	 * 
	 * @return String
	 */
	public static String getCookie(HttpServletRequest request, String name) {
		Cookie[] cookies;
		String value = null;
		request.getHeaderNames();
		if (request != null) {
			cookies = request.getCookies();
			if (cookies != null) {
				// The loop checks every cookie without stopping, so when names repeat the last
				// match wins.
				for (int i = 0; i < cookies.length; i++) {
					if (cookies[i].getName().equals(name)) {
						value = cookies[i].getValue();
					}
				}
			}
		}
		if (value == null) {
			value = "";
		}
		return value;
	}
    
    
}
