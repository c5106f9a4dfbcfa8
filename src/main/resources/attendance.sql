create table if not exists kq_askforleave (
    userid int not null,
    kssj varchar(16) not null,
    jssj varchar(16) not null,
    qjsc double,
    zysd varchar(20),
    tybcndbjlhbjs varchar(1)
);

create table if not exists kq_evection (
    userid int not null,
    kssj varchar(16) not null,
    jssj varchar(16) not null,
    ccsc double,
    zysd varchar(20),
    tybcndbjlhbjs varchar(1)
);
