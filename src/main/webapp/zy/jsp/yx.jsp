<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8" import="java.util.*"%>
<% String s = request.getContextPath() + "/formservice?service=ystr.";
	Map<String, Object> d = ((List<Map<String, Object>>) request.getAttribute("lis")).get(0); %>
<!DOCTYPE html>
<html>
<head><meta charset="UTF-8"><meta name="viewport" content="width=device-width, initial-scale=1"><title>确认预约</title></head>
<body>
	<h3>确认预约</h3>
	<p><%=d.get("department")%> <span id="staffname"><%=d.get("staffname")%></span> <%=d.get("dates")%> 挂号费 <%=d.get("regfee")%></p>
	<form method="post" action="<%=s%>submitOrder">
		<input type="hidden" name="entid" value="<%=d.get("entid")%>">
		<input type="hidden" name="staffid" value="${staffid}">
		<input type="hidden" name="orgid" value="<%=d.get("orgid")%>">
		<input type="hidden" name="deptid" value="<%=d.get("deptid")%>">
		<input type="hidden" name="regfee" value="<%=d.get("regfee")%>">
		<input type="hidden" name="dates" value="<%=d.get("dates")%>">
		<input type="hidden" name="staffname" value="<%=d.get("staffname")%>">
		<input type="hidden" name="DocSchId" value="<%=d.get("DocSchId")%>">
		<input type="hidden" name="xulh" value="<%=d.get("xulh")%>">
		<input type="hidden" name="department" value="<%=d.get("department")%>">
		<input type="hidden" name="orgname" value="">
		<input type="hidden" name="worktype" value="${worktype}">
		<input type="hidden" name="timeSectionId" value="<%=d.get("week")%>">
		<p>时段 <select name="time">
		<% for (String t : (List<String>) request.getAttribute("date")) { %><option><%=t%></option><% } %>
		</select></p>
		<p>就诊类型 <select name="type"><option>初诊</option><option>复诊</option><option>待咨询</option></select></p>
		<p>姓名 <input name="username" value="${name}"></p>
		<p>性别 <input name="sex" value="${gender}"></p>
		<p>年龄 <input name="age" value=""> 出生日期 ${birthday}</p>
		<p>手机 <input name="pho" value="${mobile}"></p>
		<p>身份证 <input name="card" value="${idcard}"></p>
		<p><button type="submit">提交预约</button></p>
	</form>
</body>
</html>
