<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8" import="org.json.*"%>
<% String s = request.getContextPath() + "/formservice?service=ystr.";
	JSONArray hz = (JSONArray) request.getAttribute("hz"); %>
<!DOCTYPE html>
<html>
<head><meta charset="UTF-8"><meta name="viewport" content="width=device-width, initial-scale=1"><title>处方汇总</title></head>
<body>
	<h3>处方汇总</h3>
	<table border="1" id="hz">
		<tr><th>单号</th><th>日期</th><th>患者</th><th>医馆</th><th>科室</th><th>医生</th><th>类型</th><th>剂数</th><th>总费用</th></tr>
	<% for (int i = 0; i < hz.length(); i++) {
		JSONObject o = hz.getJSONObject(i); %>
		<tr><td><a href="<%=s%>queryYfmx&billNo=<%=o.optString("billno")%>"><%=o.optString("billcode")%></a></td>
			<td><%=o.optString("dates")%> <%=o.optString("ontime")%></td><td><%=o.optString("contact")%></td><td><%=o.optString("orgname")%></td>
			<td><%=o.optString("treatdept")%></td><td><%=o.optString("treatdoctor")%></td><td><%=o.optString("prescat")%></td>
			<td><%=o.optString("doses")%></td><td><%=o.optString("zfy")%></td></tr>
	<% } %>
	</table>
</body>
</html>
