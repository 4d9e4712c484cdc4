-- Stands in for the e-cology platform's own tables: the tables of the host
-- (people and organisation, punches, custom person fields, browser config,
-- menus, form-mode registry, labels, files, workflow form tables) that the
-- add-on and the stand-in classes read or write. Only the columns they use.
-- Dates are varchar(10) 'yyyy-MM-dd', times varchar(5) 'HH:mm'.

-- 人员 (sex, workstartdate, workyear: columns the holiday quota rules name)
CREATE TABLE IF NOT EXISTS hrmresource (
  id int auto_increment primary key,
  lastname varchar(200),
  workcode varchar(60),
  sex varchar(10),
  departmentid int,
  subcompanyid1 int not null default 0,
  seclevel int default 0,
  status int default 1,
  workstartdate varchar(10),
  workyear decimal(10,2)
);

-- 部门 (supdepid: 上级部门, 0 = none)
CREATE TABLE IF NOT EXISTS hrmdepartment (
  id int auto_increment primary key,
  departmentname varchar(200),
  subcompanyid1 int,
  supdepid int default 0
);

-- 分部
CREATE TABLE IF NOT EXISTS hrmsubcompany (
  id int auto_increment primary key,
  subcompanyname varchar(200)
);

-- 打卡记录
CREATE TABLE IF NOT EXISTS hrmschedulesign (
  id int auto_increment primary key,
  userid int,
  signdate varchar(10),
  signtime varchar(8),
  isincom int default 1
);

-- 人员自定义字段数据 (id = hrmresource.id; one row per scope/scopeid, so id is not unique)
CREATE TABLE IF NOT EXISTS cus_fielddata (
  id int,
  scope varchar(100),
  scopeid varchar(20)
);

-- 人员自定义字段定义
CREATE TABLE IF NOT EXISTS cus_formfield (
  fieldid int,
  fieldlable int,
  ismand int default 0,
  dmlurl varchar(200),
  fieldorder int,
  isuse int default 1,
  isModify int default 1,
  groupid int,
  scope varchar(100),
  scopeid varchar(20)
);

CREATE TABLE IF NOT EXISTS cus_formdict (
  id int auto_increment primary key,
  fieldname varchar(100),
  fielddbtype varchar(100),
  fieldhtmltype varchar(10),
  type int
);

-- 人员系统字段定义
CREATE TABLE IF NOT EXISTS hrm_formfield (
  fieldid int auto_increment primary key,
  fieldname varchar(100),
  fieldlabel int,
  ismand int default 0,
  fielddbtype varchar(100),
  fieldhtmltype varchar(10),
  type int,
  dmlurl varchar(200),
  fieldorder int,
  isuse int default 1,
  isModify int default 1,
  allowModify int default 1,
  groupid int,
  allowhide int default 1
);

CREATE TABLE IF NOT EXISTS hrm_fieldgroup (
  id int auto_increment primary key,
  grouptype int
);

CREATE TABLE IF NOT EXISTS hrm_selectitem (
  fieldid int,
  selectvalue varchar(50),
  selectname varchar(200)
);

CREATE TABLE IF NOT EXISTS cus_selectitem (
  fieldid int,
  selectvalue varchar(50),
  selectname varchar(200)
);

-- 浏览框配置
CREATE TABLE IF NOT EXISTS wf_browser_config (
  type varchar(50),
  linkurl varchar(500)
);

-- 菜单开关
CREATE TABLE IF NOT EXISTS menucontrollist (
  id int auto_increment primary key,
  type varchar(50),
  menuid varchar(50),
  isopen varchar(10)
);

-- 表单建模: 表单 (id < 0 as in e-cology) 与模块
CREATE TABLE IF NOT EXISTS workflow_bill (
  id int primary key,
  tablename varchar(100)
);

CREATE TABLE IF NOT EXISTS modeinfo (
  id int auto_increment primary key,
  modename varchar(200),
  formid int
);

-- 多语言标签
CREATE TABLE IF NOT EXISTS htmllabelinfo (
  indexid int,
  labelname varchar(500),
  languageid int default 7
);

-- 文件 (filerealpath: path of the stored file on disk)
CREATE TABLE IF NOT EXISTS imagefile (
  imagefileid int auto_increment primary key,
  imagefilename varchar(500),
  filerealpath varchar(1000)
);

-- 请假流程表单的明细表2 (written by AskForLeaveWorkFlowSubmitAction by the name RequestInfo gives)
CREATE TABLE IF NOT EXISTS formtable_main_1_dt2 (
  id int auto_increment primary key,
  mainid int,
  glmxid int,
  jqye int,
  glrq varchar(10),
  sysc decimal(10,2)
);
