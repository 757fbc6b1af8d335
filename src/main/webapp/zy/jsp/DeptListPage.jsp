<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8" import="java.util.*"%>
<% String s = request.getContextPath() + "/formservice?service=ystr.";
	Map<String, Object> data = (Map<String, Object>) request.getAttribute("data"); %>
<!DOCTYPE html>
<html>
<head><meta charset="UTF-8"><meta name="viewport" content="width=device-width, initial-scale=1"><title>${staffdoc.staffname}</title></head>
<body>
	<h3><img src="${staffdoc.attachid}" alt="" width="60"> <span id="staffname">${staffdoc.staffname}</span></h3>
	<p>${staffdoc.orgname} ${staffdoc.department} ${staffdoc.zhchmch} ${staffdoc.positions}</p>
	<p>擅长：${staffdoc.speciality}　挂号费：<span id="regfee">${staffdoc.regfee}</span></p>
	<p id="intr">${content}</p>
	<table border="1">
		<tr><th>日期</th><th>上午</th><th>中午</th><th>晚上</th></tr>
	<% int day = 0;
	for (Map.Entry<String, Object> d : data.entrySet()) { %>
		<tr><td><%=d.getKey()%> <%=d.getValue()%></td><td id="d<%=day%>w1"></td><td id="d<%=day%>w2"></td><td id="d<%=day%>w3"></td></tr>
	<%	day++;
	} %>
	</table>
	<script>
		var schedules = ${json};
		schedules.forEach(function (c) {
			var cell = document.getElementById("d" + c.leftnum + "w" + c.WorkType);
			if (!cell) {
				return;
			}
			cell.innerHTML = c.isout == "Y" || c.WebRegVNum <= 0 ? "约满/已过"
				: "<a href='<%=s%>order&staffid=${staffdoc.staffid}&docSchId=" + c.DocSchId + "&xulh=" + c.xulh + "'>余" + c.WebRegVNum + "</a>";
		});
	</script>
</body>
</html>
