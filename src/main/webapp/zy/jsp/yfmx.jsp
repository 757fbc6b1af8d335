<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8" import="org.json.*"%>
<% JSONArray mx = (JSONArray) request.getAttribute("mx"); %>
<!DOCTYPE html>
<html>
<head><meta charset="UTF-8"><meta name="viewport" content="width=device-width, initial-scale=1"><title>处方明细</title></head>
<body>
	<h3>处方明细</h3>
	<table border="1" id="mx">
		<tr><th>序号</th><th>货品</th><th>规格</th><th>产地</th><th>数量</th><th>单位</th><th>金额</th><th>医嘱</th><th>经验方</th></tr>
	<% for (int i = 0; i < mx.length(); i++) {
		JSONObject o = mx.getJSONObject(i); %>
		<tr><td><%=o.optString("billsn")%></td><td><%=o.optString("goodsname")%></td><td><%=o.optString("goodsspec")%></td><td><%=o.optString("place")%></td>
			<td><%=o.optString("num")%></td><td><%=o.optString("unit")%></td><td><%=o.optString("taxamount")%></td>
			<td><%=o.optString("doctguide")%></td><td><%=o.optString("presname")%></td></tr>
	<% } %>
	</table>
</body>
</html>
