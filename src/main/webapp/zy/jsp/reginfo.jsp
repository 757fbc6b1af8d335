<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8"%>
<% String s = request.getContextPath() + "/formservice?service=ystr.";
	String[] msg = {"注册成功", "注册失败", "该手机号已注册"};
	String flag = request.getParameter("flag"); %>
<!DOCTYPE html>
<html>
<head><meta charset="UTF-8"><meta name="viewport" content="width=device-width, initial-scale=1"><title>注册</title></head>
<body>
	<h3>个人注册</h3>
	<p id="flag"><%=flag == null ? "" : msg[Integer.parseInt(flag)]%></p>
	<form method="post" action="<%=s%>regInfo">
		<input type="hidden" name="openid" value="${param.openid}">
		<input type="hidden" name="entid" value="${param.entid}">
		<input type="hidden" name="orgid" value="${param.orgid}">
		<p>姓名 <input name="name" value="${name}"></p>
		<p>性别 <select name="sex"><option value="M">男</option><option value="F">女</option></select></p>
		<p>手机 <input name="phone" value="${mobile}"></p>
		<p>出生日期 <input name="birth" value="${empty birth ? param.birth : birth}"></p>
		<p>身份证 <input name="idcard" value="${idCard}"></p>
		<p><button type="submit">注册</button></p>
	</form>
</body>
</html>
