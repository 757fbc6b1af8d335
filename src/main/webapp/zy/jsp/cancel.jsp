<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8"%>
<% String s = request.getContextPath() + "/formservice?service=ystr."; %>
<!DOCTYPE html>
<html>
<head><meta charset="UTF-8"><meta name="viewport" content="width=device-width, initial-scale=1"><title>预约详情</title></head>
<body>
	<h3>预约详情</h3>
	<p>单号：<span id="billno">${data.BillNo}</span>　${data.IsCancel == 'Y' ? '已取消' : '已预约'}</p>
	<p>就诊人：<span id="contact">${data.contact}</span> ${data.idcard}</p>
	<p>${data.orgname} ${data.department} <span id="staffname">${data.staffname}</span> ${data.type}</p>
	<p>就诊时间：<span id="treat">${data.treatdate} ${data.treattime}</span>　挂号费 ${data.RegFee}</p>
	<p>预约时间：${data.dates} ${data.time}</p>
	<% if (!"Y".equals(((java.util.Map) request.getAttribute("data")).get("IsCancel"))) { %>
	<form method="post" action="<%=s%>cancelOrder">
		<input type="hidden" name="billno" value="${data.BillNo}">
		<input type="hidden" name="docschid" value="${data.docschid}">
		<% if (request.getParameter("xulh") != null) { %><input type="hidden" name="xulh" value="${param.xulh}"><% } %>
		<button type="submit">取消预约</button>
	</form>
	<% } %>
	<p><a href="<%=s%>viewOrder">我的预约</a></p>
</body>
</html>
