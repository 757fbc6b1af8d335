<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8"%>
<% String s = request.getContextPath() + "/formservice?service=ystr.";
	String[] msg = {"绑定成功", "绑定失败", "没有找到该手机号的会员", "该会员已绑定微信"};
	String flag = request.getParameter("flag"); %>
<!DOCTYPE html>
<html>
<head><meta charset="UTF-8"><meta name="viewport" content="width=device-width, initial-scale=1"><title>绑定</title></head>
<body>
	<h3>绑定会员</h3>
	<p id="flag"><%=flag == null ? "" : msg[Integer.parseInt(flag)]%></p>
	<form method="post" action="<%=s%>bindApp">
		<input type="hidden" name="openid" value="${param.openid}">
		<input type="hidden" name="entid" value="${param.entid}">
		<input type="hidden" name="orgid" value="${param.orgid}">
		<p>姓名 <input name="name" value="${name}"></p>
		<p>手机 <input name="phone" value="${mobile}"></p>
		<p><button type="submit">绑定</button></p>
	</form>
</body>
</html>
