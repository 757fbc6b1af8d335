-- xinge：员工的推送设备（oauthtype 3 为信鸽，devicetype 1 iOS、0 Android）与每次推送选取的员工
create table if not exists oauthdoc (oauthid varchar(100));
alter table oauthdoc add column if not exists devicetype varchar(10);
alter table oauthdoc add column if not exists oauthtype int;
alter table oauthdoc add column if not exists rfid varchar(50);
create table rf_oauthdoc (
	id varchar(50),
	rfid varchar(50)
);
