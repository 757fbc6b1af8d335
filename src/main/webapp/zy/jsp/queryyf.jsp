<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8" import="java.util.*,ystr.bean.*"%>
<% String s = request.getContextPath() + "/formservice?service=ystr."; %>
<!DOCTYPE html>
<html>
<head><meta charset="UTF-8"><meta name="viewport" content="width=device-width, initial-scale=1"><title>处方查询</title></head>
<body>
	<h3>处方查询</h3>
	<form method="post" action="<%=s%>queryCfHz">
		<input type="hidden" name="entid" value="${param.entid}">
		<p>日期 <input name="start" value="${first}"> 至 <input name="end" value="${now}"></p>
		<p>处方类型 <select name="yfSelect" id="yfSelect">
		<% for (Chufang c : (List<Chufang>) request.getAttribute("list")) { %><option value="<%=c.getDictvalue()%>"><%=c.getDictlist()%></option><% } %>
		</select></p>
		<p>医馆 <select name="ygSelect" id="ygSelect">
		<% for (Yiguan y : (List<Yiguan>) request.getAttribute("yiguan")) { %><option value="<%=y.getOrgid()%>"><%=y.getOrgname()%></option><% } %>
		</select></p>
		<p><button type="submit">查询</button></p>
	</form>
</body>
</html>
