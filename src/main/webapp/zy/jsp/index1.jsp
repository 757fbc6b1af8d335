<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8"%>
<% String s = request.getContextPath() + "/formservice?service=ystr."; %>
<!DOCTYPE html>
<html>
<head><meta charset="UTF-8"><meta name="viewport" content="width=device-width, initial-scale=1"><title>微信预约挂号</title></head>
<body>
	<h3>微信预约挂号</h3>
	<p>当前用户：<span id="openid">${sessionScope.openid}</span></p>
	<ul>
		<li><a href="<%=s%>noticePage">通知公告</a></li>
		<li><a href="<%=s%>viewOrder">我的预约</a></li>
		<li><a href="<%=s%>bindOrReg&type=1">注册</a>　<a href="<%=s%>bindOrReg&type=2">绑定</a></li>
	</ul>
	<h4>附近的医馆</h4>
	<ul id="orgs"></ul>
	<script>
		function show(lat, lng) {
			fetch("<%=s%>countDistance&type=2&curLat=" + lat + "&curLng=" + lng).then(function (r) { return r.json(); }).then(function (orgs) {
				orgs.forEach(function (o) {
					var li = document.createElement("li");
					li.innerHTML = "<a href='<%=s%>findAllDeptOrDoc&type=1&orgid=" + o.orgid + "'>" + o.orgname + "</a> " + o.distance
						+ " " + o.address + " " + o.telephone + " <a href='<%=s%>findAllDeptOrDoc&type=2&orgid=" + o.orgid + "'>医生</a>";
					document.getElementById("orgs").appendChild(li);
				});
			});
		}
		if (navigator.geolocation) {
			navigator.geolocation.getCurrentPosition(function (p) { show(p.coords.latitude, p.coords.longitude); }, function () { show(0, 0); });
		} else {
			show(0, 0);
		}
	</script>
</body>
</html>
