<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8"%>
<!DOCTYPE html>
<html>
<head><meta charset="UTF-8"><meta name="viewport" content="width=device-width, initial-scale=1"><title>${noticetitle}</title></head>
<body>
	<h3 id="title">${noticetitle}</h3>
	<p>${username}　发布：${issuetime}　截止：${stoptime}</p>
	<div id="content">${noticecont}</div>
</body>
</html>
