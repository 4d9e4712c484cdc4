-- 考勤模块的建模表 (uf_*) 及其在表单建模中的注册 (workflow_bill / modeinfo).
-- 日期 varchar(10) 'yyyy-MM-dd', 时间 varchar(5) 'HH:mm', 时长 decimal(10,2), 选择框/浏览框 int.
-- 建模数据列: formmodeid, modeuuid, modedatacreater, modedatacreatertype, modedatacreatedate, modedatacreatetime.

-- ---------------------------------------------------------------- 排班
-- 排班结果 (no secondary index: the paged query has no order by;
-- bcxx/hxbz are varchar as e-cology stores custom browser fields, so a written '' reads back as '' = no shift)
CREATE TABLE IF NOT EXISTS uf_pbjg (
  id int auto_increment primary key,
  bcbdsj text, pbtj int not null default 0, pbgl int, dxlx int,
  pbdxry int, pbdxryfz int, pbdxbm int, pbdxfb int,
  bcrq varchar(10), rqlx int, sfxx varchar(20), sfdkpp int, bcxx varchar(100), hxbz varchar(100), pbrq varchar(10), pbsj varchar(5),
  formmodeid int, modeuuid varchar(100), modedatacreater int, modedatacreatertype int, modedatacreatedate varchar(10), modedatacreatetime varchar(8)
);

-- 排班规则
CREATE TABLE IF NOT EXISTS uf_jcl_kq_glpb (
  id int auto_increment primary key,
  bdate varchar(10), edate varchar(10), zzqlx int, qyrl int, jjrcl int, gxrcl int, pbfs int, gbbc int,
  formmodeid int, modeuuid varchar(100), modedatacreater int, modedatacreatertype int, modedatacreatedate varchar(10), modedatacreatetime varchar(8)
);

CREATE TABLE IF NOT EXISTS uf_jcl_kq_glpb_dt1 (
  id int auto_increment primary key,
  mainid int, ksts int, jsts int not null default 0, ksxq int, jsxq int, ksr int, jsr int,
  ksrq varchar(5), jsrq varchar(5), hxbz int, bcmc int
);

-- 班次
CREATE TABLE IF NOT EXISTS uf_jcl_kq_bcxx (
  id int auto_increment primary key,
  mc varchar(200) not null default '', jc varchar(50), ys varchar(50), bcsdxx text, sfxx int,
  kssj varchar(5) not null default '', xxbdkzdjb int, sfdx int, sfkt int, edsc decimal(10,2),
  zgzsc decimal(10,2), btgz int, fgsjd varchar(100), zddxfz int, dxhs int, attendance_organization varchar(1000),
  formmodeid int, modeuuid varchar(100), modedatacreater int, modedatacreatertype int, modedatacreatedate varchar(10), modedatacreatetime varchar(8)
);

-- 班段
CREATE TABLE IF NOT EXISTS uf_jcl_kq_bcxx_dt1 (
  id int auto_increment primary key,
  mainid int, bdlx int, kssj varchar(5), jssj varchar(5), ksdk int, jsdk int, tqdkfzs int, thdkfzs int,
  edxss decimal(10,2), edfzs int, edts decimal(10,2), sfdx int, zddxfz int, dxhs decimal(10,2), gsrq int
);

-- 候选班组 (bcxx: 候选班次, 逗号分隔的 uf_jcl_kq_bcxx.id)
CREATE TABLE IF NOT EXISTS uf_jcl_kq_hxbz (
  id int auto_increment primary key,
  mc varchar(200), bcxx varchar(1000)
);

-- 适用组织 (modeid = 表单建模模块id, dataid = 该模块数据id)
CREATE TABLE IF NOT EXISTS uf_jcl_syzz (
  id int auto_increment primary key,
  modeid int, dataid int, dxlx int not null default 0, dx varchar(200), aqjb varchar(50)
);

-- 人员分组
CREATE TABLE IF NOT EXISTS uf_ryqz (
  id int auto_increment primary key,
  name varchar(200), list_type int, userfor int, fzgly int
);

-- filters: sql 条件片段
CREATE TABLE IF NOT EXISTS uf_ryqz_dt1 (
  id int auto_increment primary key,
  mainid int, empid int, filters text, bdate varchar(10) not null default '', edate varchar(10)
);

-- ---------------------------------------------------------------- 日历, 考勤周期
-- 企业日历
CREATE TABLE IF NOT EXISTS uf_jcl_kq_rlmc (
  id int auto_increment primary key,
  rlmc varchar(200), rlsm varchar(1000), szjg int, mrrl int, dxzsz int, dzxxr varchar(50), xzxxr varchar(50), dxzz int, asynjx int,
  formmodeid int, modeuuid varchar(100), modedatacreater int, modedatacreatertype int, modedatacreatedate varchar(10), modedatacreatetime varchar(8)
);

-- 日历明细
CREATE TABLE IF NOT EXISTS uf_jcl_kq_rlxx (
  id int auto_increment primary key,
  rlmc int, nd int not null default 0, rq varchar(10), rqlx int, nlrq varchar(50), xq int, mc varchar(200), szjg int,
  formmodeid int, modeuuid varchar(100), modedatacreater int, modedatacreatertype int, modedatacreatedate varchar(10), modedatacreatetime varchar(8)
);

CREATE TABLE IF NOT EXISTS uf_qyrl (
  id int auto_increment primary key
);

CREATE TABLE IF NOT EXISTS uf_qyrl_dt1 (
  id int auto_increment primary key,
  mainid int, rq varchar(10), mc varchar(200), rqlx int, xq int, sc decimal(10,2)
);

-- 考勤周期名称
CREATE TABLE IF NOT EXISTS uf_jcl_kq_kqzqmc (
  id int auto_increment primary key,
  mc varchar(200),
  formmodeid int, modeuuid varchar(100), modedatacreater int, modedatacreatertype int, modedatacreatedate varchar(10), modedatacreatetime varchar(8)
);

-- 考勤周期 (mc = uf_jcl_kq_kqzqmc.id)
CREATE TABLE IF NOT EXISTS uf_jcl_kq_kqzq (
  id int auto_increment primary key,
  nd int, yf int, mc int, zt int, ksrq varchar(10), gzrq varchar(10), gzsj varchar(5)
);

CREATE TABLE IF NOT EXISTS uf_jcl_kq_kqzq_dt1 (
  id int auto_increment primary key,
  mainid int, zt int, tsbm int, gzrq varchar(10), gzsj varchar(5)
);

-- ---------------------------------------------------------------- 考勤项目, 考勤方案, 规则
-- 考勤项目 (no mainid column: it is joined with uf_jcl_kq_kqfa_dt1)
CREATE TABLE IF NOT EXISTS uf_jcl_kq_kqxm (
  id int auto_increment primary key,
  mc varchar(200), xmlx int, tyxm int, xmzt int, jbzdzjqye int, sffzcx int,
  sjxm int, zrdjb int, yxsydjb int, hbjrdkqxm int,
  hsdw int, hsl decimal(10,2), zysd int, zxhsl int, zdhsl int, bddrqlx varchar(100),
  sydbc text, bxsdxm text,
  sfxysh int, ljbcngzsj int, jbscjrhsl int, xysjd int, jljxysjdzqdsc int, ljsjdhdsc int, sjd varchar(5),
  jtqsfzs int, zdhsfzs int, cchsfzs int,
  ksjbbxydk int, jsjbbxydk int, lgsbxydk int, fgsbxydk int,
  tqdkyxfzs int, thdkyxfzs int, jbwdhlfzs int, jbzzhlfzs int, tqlghlfzs int, thfghlfzs int,
  zdycbcndfgzsd int, tybcndbjlhbjs int, zdycrqqjndxxb int,
  qbkcsc int, cckcbc int, kczgsc int, tqdkjrjb int, thdkjrjb int, jbscbdccsqsc int, zdkcjcxxsc int, csjthdclfs int,
  tcscws decimal(10,2), jcbyxsyqjb int, qzsyyxjb int,
  xzsydcs int, kqzqnxzsycs int, ygbcycb int,
  formmodeid int, modeuuid varchar(100), modedatacreater int, modedatacreatertype int, modedatacreatedate varchar(10), modedatacreatetime varchar(8)
);

-- 考勤方案
CREATE TABLE IF NOT EXISTS uf_jcl_kq_kqfa (
  id int auto_increment primary key,
  mc varchar(200), zt int,
  formmodeid int, modeuuid varchar(100), modedatacreater int, modedatacreatertype int, modedatacreatedate varchar(10), modedatacreatetime varchar(8)
);

CREATE TABLE IF NOT EXISTS uf_jcl_kq_kqfa_dt1 (
  id int auto_increment primary key,
  mainid int, kqxm int
);

-- 综合工时
CREATE TABLE IF NOT EXISTS uf_jcl_kq_zhgs (
  id int auto_increment primary key,
  hlpbyxsyzhgs int, rgzscbzhsyc int, ccrgzscyqjrcqsc int, rgzscjsgz int, dzsbksd int, hsgsdrqlx varchar(100), qyrl int,
  rzwdkbdsj varchar(5), zzdksbdkssj varchar(5), zwdkxbdkssj varchar(5), rgzscyq decimal(10,2), rzcgzsc decimal(10,2),
  ljcqscdhsfzs int, wdkhlfzs int,
  formmodeid int, modeuuid varchar(100), modedatacreater int, modedatacreatertype int, modedatacreatedate varchar(10), modedatacreatetime varchar(8)
);

-- 业务代码扩展 (jkdzlwj: java class name)
CREATE TABLE IF NOT EXISTS uf_jcl_kq_ywdmjc (
  id int auto_increment primary key,
  jkdzlwj varchar(500), jkdzsxlx int, zt int, zhsx int, jkdzdybc text
);

CREATE TABLE IF NOT EXISTS uf_jcl_kq_ywdmjc_dt1 (
  id int auto_increment primary key,
  mainid int, csmc varchar(200), csz text
);

-- ---------------------------------------------------------------- 结果, 申请, 假期
-- 出勤结果 (jN/cN: 'yyyy-MM-dd HH:mm:ss'; bc varchar as uf_pbjg.bcxx, which it is copied into)
CREATE TABLE IF NOT EXISTS uf_jcl_kq_cqjg (
  id int auto_increment primary key,
  ygid int not null default 0, rq varchar(10) not null default '', bc varchar(100), rqlx int, sjzt int, sgsj int, szjg int,
  cqsc decimal(10,2), cqzt int, sfxx varchar(20),
  j1 varchar(20), c1 varchar(20), j2 varchar(20), c2 varchar(20), j3 varchar(20), c3 varchar(20), j4 varchar(20), c4 varchar(20),
  j5 varchar(20), c5 varchar(20), j6 varchar(20), c6 varchar(20), j7 varchar(20), c7 varchar(20), j8 varchar(20), c8 varchar(20),
  xm1 int, sc1 decimal(10,2), xm2 int, sc2 decimal(10,2), xm3 int, sc3 decimal(10,2), xm4 int, sc4 decimal(10,2),
  xm5 int, sc5 decimal(10,2), xm6 int, sc6 decimal(10,2), xm7 int, sc7 decimal(10,2), xm8 int, sc8 decimal(10,2),
  formmodeid int, modeuuid varchar(100), modedatacreater int, modedatacreatertype int, modedatacreatedate varchar(10), modedatacreatetime varchar(8)
);

-- 出勤汇总 (ksrq~jsrq 期间内按人员汇总的出勤结果)
CREATE TABLE IF NOT EXISTS uf_jcl_kq_cqhz (
  id int auto_increment primary key,
  ygid int, szjg int, ksrq varchar(10), jsrq varchar(10), cqts int, ycts int, cqsc decimal(10,2),
  xm1 int, sc1 decimal(10,2), xm2 int, sc2 decimal(10,2), xm3 int, sc3 decimal(10,2), xm4 int, sc4 decimal(10,2),
  xm5 int, sc5 decimal(10,2), xm6 int, sc6 decimal(10,2), xm7 int, sc7 decimal(10,2), xm8 int, sc8 decimal(10,2),
  formmodeid int, modeuuid varchar(100), modedatacreater int, modedatacreatertype int, modedatacreatedate varchar(10), modedatacreatetime varchar(8)
);

-- 出勤津贴
CREATE TABLE IF NOT EXISTS uf_jcl_kq_cqjt (
  id int auto_increment primary key,
  szjg int, yg int, rq varchar(10), bc int, jtlx int, sc decimal(10,2), zt int,
  formmodeid int, modeuuid varchar(100), modedatacreater int, modedatacreatertype int, modedatacreatedate varchar(10), modedatacreatetime varchar(8)
);

-- 加班结果
CREATE TABLE IF NOT EXISTS uf_jcl_kq_jbjg (
  id int auto_increment primary key,
  szjg int, jbry int, jblx int, jbjgly int, jbgzrq varchar(10), sjksrq varchar(10), sjjsrq varchar(10),
  sjkssj varchar(5), sjjssj varchar(5), sjjbsc decimal(10,2), zt int,
  formmodeid int, modeuuid varchar(100), modedatacreater int, modedatacreatertype int, modedatacreatedate varchar(10), modedatacreatetime varchar(8)
);

-- 加班计划
CREATE TABLE IF NOT EXISTS uf_jcl_kq_jbjh (
  id int auto_increment primary key,
  jlzt int
);

CREATE TABLE IF NOT EXISTS uf_jcl_kq_jbjh_dt1 (
  id int auto_increment primary key,
  mainid int, jbry int, ksrq varchar(10), jsrq varchar(10), kssj varchar(5), jssj varchar(5), jblx int, jbsc decimal(10,2),
  gsrq varchar(10), jbcx int
);

-- 补打卡记录 (dksj 'HH:mm' or 'HH:mm:ss')
CREATE TABLE IF NOT EXISTS uf_jcl_kq_bdkjl (
  id int auto_increment primary key,
  bdkry int, dkrq varchar(10), dksj varchar(8), dksm text, bdklx int, jlzt int, lcid int,
  formmodeid int, modeuuid varchar(100), modedatacreater int, modedatacreatertype int, modedatacreatedate varchar(10), modedatacreatetime varchar(8)
);

-- 请假记录
CREATE TABLE IF NOT EXISTS uf_jcl_kq_qjjl (
  id int auto_increment primary key,
  qjry int, jqlx int, cxjqj int, cxqj int, jlzt int
);

-- (no sysc column: it is joined with uf_jcl_kq_qjjl_dt2)
CREATE TABLE IF NOT EXISTS uf_jcl_kq_qjjl_dt1 (
  id int auto_increment primary key,
  mainid int, qjry int, jqlx int, ksrq varchar(10), jsrq varchar(10), kssj varchar(5), jssj varchar(5),
  qjsc decimal(10,2), qtj int not null default 0, btj int, cxqj int, glmxid int, cxly int, cxsm text, cxid int
);

-- 请假使用的假期余额 (no qjsc/qtj/btj: joined with uf_jcl_kq_qjjl_dt1)
CREATE TABLE IF NOT EXISTS uf_jcl_kq_qjjl_dt2 (
  id int auto_increment primary key,
  mainid int, glmxid int, jqye int, sysc decimal(10,2)
);

-- 出差记录
CREATE TABLE IF NOT EXISTS uf_jcl_kq_ccjl (
  id int auto_increment primary key,
  cclx int, ccsd varchar(200), jlzt int
);

CREATE TABLE IF NOT EXISTS uf_jcl_kq_ccjl_dt1 (
  id int auto_increment primary key,
  mainid int, ccr int, cclx int, ksrq varchar(10), jsrq varchar(10), kssj varchar(5), jssj varchar(5), ccsc decimal(10,2),
  qtcc int, btcc int, cxcc int, cxly int, cxsm text, cxid int
);

-- 假期额度 (yjzd, qsrq, ljcrglyfslwz: column names of hrmresource / cus_fielddata; zyz: a select statement)
CREATE TABLE IF NOT EXISTS uf_jcl_kq_jqed (
  id int auto_increment primary key,
  mc varchar(200), jb int, szjg int, sm text, eddw int, edyj int, yjzd varchar(100), qsrq varchar(100), ljcrglyfslwz varchar(100),
  zyz text, edfffs int, dzqsrq int, fgrq int, wscl int, rzdqedablzs int, schdedablzs int, schdedkzsxrq int, dqtqffts int,
  ffsj varchar(20), ffdtffsj varchar(5), jjrbhzedn int,
  fdsc01 int, fdsc02 int, fdsc03 int, fdsc04 int, fdsc05 int, fdsc06 int, fdsc07 int, fdsc08 int, fdsc09 int, fdsc10 int, fdsc11 int, fdsc12 int,
  dczskxsc decimal(10,2), edbxdcxw int, jywxcl int, yqsc int, edkyqcs int, yqhedzgxz decimal(10,2),
  formmodeid int, modeuuid varchar(100), modedatacreater int, modedatacreatertype int, modedatacreatedate varchar(10), modedatacreatetime varchar(8)
);

-- 额度档位 (xxz: option value of yjzd; jgsc0 <= value < jgsc1)
CREATE TABLE IF NOT EXISTS uf_jcl_kq_jqed_dt1 (
  id int auto_increment primary key,
  mainid int, xxz varchar(100), jgsc0 decimal(10,2), jgsc1 decimal(10,2), edktsc decimal(10,2),
  edyxq int, edyxqsz decimal(10,2), edbgsedclfs int
);

-- 假期余额 (lyid = uf_jcl_kq_jqed.id)
CREATE TABLE IF NOT EXISTS uf_jcl_kq_jqye (
  id int auto_increment primary key,
  ygid int, jqid int, lyid int, sxrq varchar(10), jzrq varchar(10), yqsxrq varchar(10) not null default '',
  ktsc decimal(10,2) default 0, yxsc decimal(10,2) default 0, wxsc decimal(10,2) not null default 0, ztsc decimal(10,2) default 0, zfsc decimal(10,2) default 0,
  formmodeid int, modeuuid varchar(100), modedatacreater int, modedatacreatertype int, modedatacreatedate varchar(10), modedatacreatetime varchar(8)
);

-- ---------------------------------------------------------------- 表单建模注册
INSERT IGNORE INTO workflow_bill (id, tablename) VALUES
  (-101, 'uf_pbjg'), (-102, 'uf_jcl_kq_glpb'), (-103, 'uf_jcl_kq_bcxx'), (-104, 'uf_jcl_kq_jqed'),
  (-105, 'uf_jcl_kq_kqzqmc'), (-106, 'uf_jcl_kq_rlxx'), (-107, 'uf_jcl_kq_kqfa'), (-108, 'uf_jcl_kq_cqjt'),
  (-109, 'uf_jcl_kq_bdkjl'), (-110, 'uf_jcl_kq_cqjg'), (-111, 'uf_jcl_kq_zhgs'), (-112, 'uf_jcl_kq_rlmc'),
  (-113, 'uf_jcl_kq_jqye'), (-114, 'uf_jcl_kq_jbjg'), (-115, 'uf_jcl_kq_cqhz'), (-116, 'uf_jcl_kq_kqxm');

INSERT IGNORE INTO modeinfo (id, modename, formid) VALUES
  (101, '排班结果', -101), (102, '排班规则', -102), (103, '班次', -103), (104, '假期额度', -104),
  (105, '考勤周期名称', -105), (106, '日历明细', -106), (107, '考勤方案', -107), (108, '出勤津贴', -108),
  (109, '补打卡记录', -109), (110, '出勤结果', -110), (111, '综合工时', -111), (112, '企业日历', -112),
  (113, '假期余额', -113), (114, '加班结果', -114), (115, '出勤汇总', -115), (116, '考勤项目', -116);
