<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8"%>
<!DOCTYPE html>
<html>
<head>
<meta charset="UTF-8">
<meta name="viewport" content="width=device-width, initial-scale=1">
<title>开卡成功</title>
</head>
<body>
	<p>会员卡已领取成功，可在支付宝“卡包”中查看。</p>
</body>
</html>
