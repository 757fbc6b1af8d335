<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8" import="java.util.*"%>
<% String s = request.getContextPath() + "/formservice?service=ystr."; %>
<!DOCTYPE html>
<html>
<head><meta charset="UTF-8"><meta name="viewport" content="width=device-width, initial-scale=1"><title>我的预约</title></head>
<body>
	<h3>我的预约</h3>
	<ul id="orders">
	<% for (Map<String, Object> o : (List<Map<String, Object>>) request.getAttribute("lis")) { %>
		<li><a href="<%=s%>submitOrder&billno=<%=o.get("billno")%>"><%=o.get("billno")%></a> <%=o.get("contact")%>
			<%=o.get("orgname")%> <%=o.get("department")%> <%=o.get("staffname")%> <%=o.get("treatdate")%> <%=o.get("treattime")%>
			<%="Y".equals(o.get("iscancel")) ? "已取消" : "已预约"%></li>
	<% } %>
	</ul>
</body>
</html>
