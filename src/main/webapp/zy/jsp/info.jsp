<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8" import="java.util.*"%>
<% String s = request.getContextPath() + "/formservice?service=ystr.";
	Map<String, String> msg = new HashMap<String, String>();
	msg.put("success", "登记成功");
	msg.put("yjyq", "该手机号已登记过");
	msg.put("noyqr", "邀请人有误");
	msg.put("fail", "登记失败");
	String flag = (String) request.getAttribute("flag"); %>
<!DOCTYPE html>
<html>
<head><meta charset="UTF-8"><meta name="viewport" content="width=device-width, initial-scale=1"><title>登记信息</title></head>
<body>
	<h3>登记信息</h3>
	<p id="flag"><%=flag == null ? "" : msg.get(flag)%></p>
	<form method="post" action="<%=s%>saveInfo">
		<input type="hidden" name="yqropenid" value="${param.yqropenid}">
		<input type="hidden" name="byqropenid" value="${param.byqropenid}">
		<input type="hidden" name="entid" value="${param.entid}">
		<input type="hidden" name="orgid" value="${param.orgid}">
		<p>姓名 <input name="name" value="${name}"></p>
		<p>性别 <select name="sex"><option value="M">男</option><option value="F">女</option></select></p>
		<p>出生日期 <input name="birth" value="${birth}"></p>
		<p>手机 <input name="mobile" value="${mobile}"></p>
		<p><button type="submit">提交</button></p>
	</form>
</body>
</html>
