-- xinge：员工的推送设备（oauthtype 3 为信鸽，devicetype 1 iOS、0 Android）与每次推送选取的员工
create table oauthdoc (
	oauthid varchar(100),
	devicetype varchar(10),
	oauthtype int,
	rfid varchar(50)
);
create table rf_oauthdoc (
	id varchar(50),
	rfid varchar(50)
);
