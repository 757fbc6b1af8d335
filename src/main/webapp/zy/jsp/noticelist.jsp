<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8" import="java.util.*"%>
<% String s = request.getContextPath() + "/formservice?service=ystr."; %>
<!DOCTYPE html>
<html>
<head><meta charset="UTF-8"><meta name="viewport" content="width=device-width, initial-scale=1"><title>通知公告</title></head>
<body>
	<h3>通知公告</h3>
	<ul>
	<% for (Map<String, Object> n : (List<Map<String, Object>>) request.getAttribute("notice")) { %>
		<li><a href="<%=s%>noticeContent&noticeid=<%=n.get("noticeid")%>"><%=n.get("noticetitle")%></a>
			<%=n.get("username")%> <%=n.get("issuetime")%></li>
	<% } %>
	</ul>
</body>
</html>
