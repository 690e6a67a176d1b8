#!/usr/bin/env python3
"""Stand-in for the FluentAnswer backend, which can't be had (standard library only).

Serves /wenda/api/<path> for every path the app calls, plus the lists the code calls without
naming them: appQuestions/list (home feed; a user's questions), appGoods/list (mall) and
appOrders/sellList (the seller's orders); also appCert/audit{Id,Ent,Post}Cert (token, auditStatus "1" or
"-1"): the platform reviewer's verdict on a certification, which no screen sends.
State lives in memory; every answer is computed from what was sent before. Answers are
{"success", "code", "message", "result"}; pages are {"current", "pages", "total", "records"}.
Uploaded files are served back under /wenda/upload/.

    python3 stubs/server/server.py --port 0 [--host 127.0.0.1] [--im-accounts PATH] [--start-balance N]

prints one line "LISTENING <port>" once it listens.
"""
import argparse
import base64
import email.parser
import email.policy
import hashlib
import json
import mimetypes
import os
import re
import secrets
import shutil
import signal
import sys
import tempfile
import threading
import time
from decimal import Decimal, InvalidOperation
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer
from urllib.parse import parse_qs, quote, unquote, urlsplit

from qr import qr_png  # the QR business card image (qr.py beside this file)

TOKEN_FAILED = ("登录信息不存在", "401")  # the message BaseBean.getMessage hides
MIN_WITHDRAWAL = Decimal("10.00")


class ApiError(Exception):
    def __init__(self, message, code="500"):
        super().__init__(message)
        self.message, self.code = message, code


# ---------------------------------------------------------------- state and helpers

class State:
    def __init__(self, im_accounts, start_balance, upload_dir):
        self.im_accounts, self.start_balance, self.upload_dir = im_accounts, start_balance, upload_dir
        self.seq = 1000
        self.users, self.tokens, self.sms = {}, {}, {}
        self.questions, self.answers, self.topics, self.topic_answers, self.remarks = {}, {}, {}, {}, {}
        self.goods, self.orders, self.reviews, self.addresses, self.payments = {}, {}, {}, {}, {}
        self.msgs, self.pay_records, self.certs, self.requests = {}, {}, {}, {}
        self.complaints, self.feedbacks = [], []
        self.lock = threading.Lock()


S = None
ROUTES = {}


def route(name):
    def wrap(fn):
        ROUTES[name] = fn
        return fn
    return wrap


def nid():
    S.seq += 1
    return str(S.seq)


def now():
    return time.strftime("%Y-%m-%d %H:%M:%S")


def md5(text):
    return hashlib.md5(text.encode()).hexdigest()


def money(d):
    return str(Decimal(d).quantize(Decimal("0.01")))


def amount(p, key, label="金额"):
    try:
        value = Decimal(str(p.get(key, "")).strip())
    except InvalidOperation:
        raise ApiError(f"{label}格式不正确")
    if not value.is_finite() or value <= 0:
        raise ApiError(f"{label}必须大于0")
    return value.quantize(Decimal("0.01"))


def req(p, *keys):
    for key in keys:
        if not str(p.get(key) or "").strip():
            raise ApiError(f"缺少参数{key}")
    return [p[k] for k in keys] if len(keys) > 1 else p[keys[0]]


def user_of(p):
    uid = S.tokens.get(p.get("token") or "")
    if uid is None:
        raise ApiError(*TOKEN_FAILED)
    return S.users[uid]


def find(table, key, label):
    item = table.get(key or "")
    if item is None:
        raise ApiError(f"{label}不存在")
    return item


def page(items, p):
    try:
        no, size = max(int(p.get("pageNo") or 1), 1), max(int(p.get("pageSize") or 10), 1)
    except ValueError:
        raise ApiError("分页参数不正确")
    total = len(items)
    return {"current": no, "pages": (total + size - 1) // size, "total": str(total),
            "records": items[(no - 1) * size:no * size]}


def newest(table, keep=lambda x: True):
    return [x for x in reversed(list(table.values())) if keep(x)]


def ids(text):
    return [x for x in str(text or "").split(",") if x]


def pick(p, keys):
    return {k: p[k] for k in keys if k in p}


URL_KEY = re.compile(r"(img\d*|mian|video|audio)Url")
MEDIA = ["img1Url", "img2Url", "img3Url", "videoUrl", "audioUrl"]
YES_NO = {"0": "否", "1": "是"}


def user_view(u):
    v = {"userId": u["id"], "yunxinid": u["id"], "sex_dictText": {"0": "女", "1": "男"}.get(u.get("sex"))}
    v.update(pick(u, ["nickName", "imgUrl", "company", "post", "sex", "birthday", "hometown", "home",
                      "hobby", "school", "introduction"]))
    for cert in ("idCert", "entCert", "proCert"):
        v[cert] = "1" if S.certs.get((u["id"], cert), {}).get("auditStatus") == "1" else "0"
        v[cert + "_dictText"] = YES_NO[v[cert]]
    return v


def notify(uid, title, content, category, sender=None):
    mid = nid()
    S.msgs[mid] = {"id": mid, "userId": uid, "titile": title, "msgContent": content, "msgCategory": category,
                   "sender": sender, "readFlag": "0", "createTime": now()}


def pay_record(uid, amt, incoming, pay_type, text):
    rid = nid()
    S.pay_records[rid] = {"id": rid, "userId": uid, "actualAmt": money(amt), "payType": pay_type,
                          "payType_dictText": text, "payDirection": "1" if incoming else "0",
                          "successDate": now()}


def move(uid, amt, incoming, pay_type, text):
    S.users[uid]["balance"] += amt if incoming else -amt
    pay_record(uid, amt, incoming, pay_type, text)


def write_im_accounts():
    data = {u["id"]: {"token": u["yunxinToken"], "name": u.get("nickName") or "", "avatar": u.get("imgUrl") or ""}
            for u in S.users.values()}
    tmp = S.im_accounts + ".tmp"
    with open(tmp, "w", encoding="utf-8") as f:
        json.dump(data, f, ensure_ascii=False)
    os.replace(tmp, S.im_accounts)


# ---------------------------------------------------------------- appUser

def take_sms(phone, code):
    if not code or S.sms.get(phone) != code:
        raise ApiError("验证码错误")
    del S.sms[phone]


@route("appUser/getSmsCode")
def get_sms_code(p, ctx):
    phone = req(p, "phone")
    if not re.fullmatch(r"1[3-9]\d{9}", phone):
        raise ApiError("请输入正确的手机号")
    code = f"{secrets.randbelow(1000000):06d}"
    S.sms[phone] = code
    return {"smsCode": code}, f"验证码已发送：{code}"


@route("appUser/checkSmsCode")
def check_sms_code(p, ctx):
    phone, code = req(p, "phone", "smsCode")
    ok = S.sms.get(phone) == code
    return ok, "验证码正确" if ok else "验证码错误"


@route("appUser/checkPhone")
def check_phone(p, ctx):
    phone = req(p, "phone")
    free = all(u["phone"] != phone for u in S.users.values())
    return free, "手机号可以注册" if free else "该手机号已注册"


@route("appUser/getRegistered")
def get_registered(p, ctx):
    return {"id": "1", "articleTitle": "用户协议",
            "articleContent": "<p>使用本平台即表示您同意遵守平台的提问、回答与交易规则。</p>"}


def login_data(u):
    token = secrets.token_hex(16)
    S.tokens[token] = u["id"]
    return {"token": token, "yunxinId": u["id"], "yunxinToken": u["yunxinToken"], "userId": u["id"],
            "nickName": u.get("nickName"), "phone": u["phone"]}


@route("appUser/register")
def register(p, ctx):
    phone, password, nick = req(p, "phone", "password", "nickName")
    if any(u["phone"] == phone for u in S.users.values()):
        raise ApiError("该手机号已注册")
    take_sms(phone, p.get("smsCode"))
    uid = "fa" + nid()
    u = {"id": uid, "phone": phone, "password": password, "payPassword": None, "yunxinToken": secrets.token_hex(16),
         "balance": S.start_balance, "createTime": now()}
    u.update(pick(p, ["nickName", "hobby", "home", "post", "addr"]))
    S.users[uid] = u
    if S.start_balance > 0:
        pay_record(uid, S.start_balance, True, "0", "初始余额")
    write_im_accounts()
    return login_data(u), "注册成功"


@route("appUser/login")
def login(p, ctx):
    phone, password = req(p, "phone", "password")
    u = next((u for u in S.users.values() if u["phone"] == phone), None)
    if u is None:
        raise ApiError("该手机号未注册")
    if u["password"] != password:
        raise ApiError("密码错误")
    return login_data(u), "登录成功"


@route("appUser/resetPassword")
def reset_password(p, ctx):
    phone, password = req(p, "phone", "password")
    u = next((u for u in S.users.values() if u["phone"] == phone), None)
    if u is None:
        raise ApiError("该手机号未注册")
    take_sms(phone, p.get("smsCode"))
    u["password"] = password
    for token in [t for t, uid in S.tokens.items() if uid == u["id"]]:
        del S.tokens[token]
    return None, "密码已重置"


PROFILE = ["nickName", "introduction", "sex", "birthday", "hometown", "home", "hobby", "school", "company",
           "post", "imgUrl"]


@route("appUser/getUserInfo")
def get_user_info(p, ctx):
    u = user_of(p)
    v = user_view(u)
    v.update(phone=u["phone"], qrCode=f"{ctx['root']}/qrcode/sunda{u['id']}.png",
             questionsNum=str(sum(q["userId"] == u["id"] for q in S.questions.values())),
             answerNum=str(sum(a["userId"] == u["id"] for a in S.answers.values())),
             topicNum=str(sum(t["userId"] == u["id"] for t in S.topics.values())),
             publishNum=str(sum(g["userId"] == u["id"] for g in S.goods.values())),
             buyNum=str(sum(o["buyerId"] == u["id"] for o in S.orders.values())),
             sellNum=str(sum(o["sellerId"] == u["id"] for o in S.orders.values())))
    return v


@route("appUser/editInfo")
def edit_info(p, ctx):
    u = user_of(p)
    if "nickName" in p and not p["nickName"].strip():
        raise ApiError("昵称不能为空")
    u.update(pick(p, PROFILE))
    write_im_accounts()
    return None, "保存成功"


@route("appUser/getUserListByYunxinids")
def users_by_ids(p, ctx):
    return [user_view(S.users[i]) for i in ids(p.get("yunxinids")) if i in S.users]


HOBBIES = [("运动", ["篮球", "足球", "跑步", "游泳"]), ("文艺", ["音乐", "电影", "阅读", "摄影"]),
           ("生活", ["美食", "旅行", "宠物"])]
INDUSTRIES = [("互联网", ["产品经理", "软件工程师", "设计师", "运营"]), ("金融", ["银行", "证券", "保险"]),
              ("教育", ["教师", "培训师"]), ("制造", ["工程师", "质检员"])]


def dictionary(groups):
    out = []
    for gi, (name, items) in enumerate(groups, 1):
        out.append({"id": str(gi), "dictName": name,
                    "children": [{"id": f"{gi}{ii:02d}", "dictId": str(gi), "itemText": t}
                                 for ii, t in enumerate(items, 1)]})
    return out


@route("appUser/hobbyList")
def hobby_list(p, ctx):
    return page(dictionary(HOBBIES), p)


@route("appUser/professionalList")
def professional_list(p, ctx):
    return page(dictionary(INDUSTRIES), p)


# ---------------------------------------------------------------- questions and answers

def goods_brief(gid):
    g = S.goods.get(gid or "")
    return {"goodsTitle": g["goodsTitle"], "goodsPrice": money(g["goodsPrice"]), "goodsMianUrl": g.get("mianUrl")} if g else {}


def question_view(q):
    v = user_view(S.users[q["userId"]])
    v.update({k: x for k, x in q.items() if k != "userId"})
    v["hadReward_dictText"] = YES_NO.get(q["hadReward"])
    v["hadAnswer"] = "1" if any(a["qusId"] == q["id"] for a in S.answers.values()) else "0"
    v["hadAnswer_dictText"] = YES_NO[v["hadAnswer"]]
    v.update(goods_brief(q.get("goodsId")))
    return v


def answer_view(a, nested=True):
    q = S.questions[a["qusId"]]
    v = user_view(S.users[a["userId"]])
    v.update(pick(q, ["title", "qusType", "goodsId"]))
    v.update(goods_brief(q.get("goodsId")))
    v.update({k: x for k, x in a.items() if k != "userId"})
    v["hadReward_dictText"] = YES_NO.get(a.get("hadReward"))
    if nested:
        v["questions"] = question_view(q)
    return v


def media(p):
    return {k: p[k] for k in MEDIA if p.get(k)}


@route("appQuestions/add")
def add_question(p, ctx):
    u = user_of(p)
    title = req(p, "title")
    q = {"id": nid(), "userId": u["id"], "title": title, "content": p.get("content") or None,
         "hadReward": "1" if p.get("hadReward") == "1" else "0", "qusType": p.get("qusType") or "0",
         "createTime": now()}
    if q["hadReward"] == "1":
        q["rewardAmt"] = money(amount(p, "rewardAmt", "悬赏金额"))
    if p.get("goodsId"):
        q["goodsId"] = find(S.goods, p["goodsId"], "商品")["id"]
    q.update(media(p))
    S.questions[q["id"]] = q
    return question_view(q), "发布成功"


@route("appQuestions/list")
def question_feed(p, ctx):
    rows = newest(S.questions, lambda q: not p.get("yunxinid") or q["userId"] == p["yunxinid"])
    return page([question_view(q) for q in rows], p)


@route("appQuestions/myList")
def my_questions(p, ctx):
    u = user_of(p)
    return page([question_view(q) for q in newest(S.questions, lambda q: q["userId"] == u["id"])], p)


@route("appQuestions/queryById")
def question_by_id(p, ctx):
    return question_view(find(S.questions, p.get("id"), "问题"))


@route("appQuestions/specifiePublishList")
def questioning_list(p, ctx):
    asker, answerer = p.get("qusyunxinid"), p.get("ansyunxinid")
    rows = []
    for a in newest(S.answers, lambda a: a["userId"] == answerer):
        q = S.questions[a["qusId"]]
        if q["userId"] == asker:
            rows.append(dict(question_view(q), qusId=q["id"], evaluation=a.get("evaluation"),
                             appAnswerVO=answer_view(a, nested=False)))
    return page(rows, p)


@route("appComplaint/addAnswerByBody")
def add_answer(p, ctx):
    u = user_of(p)
    q = find(S.questions, p.get("qusId"), "问题")
    if not (p.get("content") or "").strip() and not media(p):
        raise ApiError("请输入回答内容")
    a = {"id": nid(), "qusId": q["id"], "userId": u["id"], "content": p.get("content") or "",
         "createTime": now()}  # hadReward stays unset until the answer is tipped
    a.update(media(p))
    S.answers[a["id"]] = a
    if q["userId"] != u["id"]:
        notify(q["userId"], "新的回答", f"{u.get('nickName')}回答了您的问题「{q['title']}」", "1", q["id"])
    return answer_view(a, nested=False), "回答成功"


@route("appComplaint/editAnswer")
def edit_answer(p, ctx):
    u = user_of(p)
    a = find(S.answers, p.get("id"), "回答")
    if a["userId"] != u["id"]:
        raise ApiError("只能编辑自己的回答")
    if "content" in p:
        a["content"] = p["content"]
    for k in MEDIA:
        if k in p:
            if p[k]:
                a[k] = p[k]
            else:
                a.pop(k, None)
    return answer_view(a, nested=False), "修改成功"


@route("appComplaint/answerList")
def answer_list(p, ctx):
    # The asker sees every answer; anyone else sees only their own ("继续回答" edits records[0]).
    u = user_of(p)
    q = find(S.questions, p.get("qusId"), "问题")
    rows = newest(S.answers, lambda a: a["qusId"] == q["id"] and (q["userId"] == u["id"] or a["userId"] == u["id"]))
    return page([answer_view(a) for a in rows], p)


@route("appComplaint/queryAnswerApiById")
def answer_by_id(p, ctx):
    return answer_view(find(S.answers, p.get("id"), "回答"))


@route("appComplaint/getAnswerByQusIdList")
def answers_by_user(p, ctx):
    rows = newest(S.answers, lambda a: a["qusId"] == p.get("qusId") and a["userId"] == p.get("yunxinid"))
    return page([answer_view(a) for a in rows], p)


@route("appComplaint/myAllAnswerList")
def my_answers(p, ctx):
    u = user_of(p)
    return page([answer_view(a) for a in newest(S.answers, lambda a: a["userId"] == u["id"])], p)


def rate(p, with_question):
    u = user_of(p)
    content = req(p, "content")
    a = find(S.answers, p.get("objectId"), "回答")
    q = S.questions[a["qusId"]]
    if with_question and p.get("qusId") != q["id"]:
        raise ApiError("回答不属于该问题")
    if q["userId"] != u["id"]:
        raise ApiError("只有提问者可以评价")
    if a.get("evaluation"):
        raise ApiError("已评价")
    a["evaluation"] = content
    notify(a["userId"], "回答被评价", f"您对「{q['title']}」的回答被评价为：{content}", "4", q["id"])
    return None, "评价成功"


@route("appComment/addQusAnswer")
def rate_question_answer(p, ctx):
    return rate(p, True)


@route("appComment/addAnswer")
def rate_answer(p, ctx):
    return rate(p, False)


def own_answer_of_question(p, u):
    a = find(S.answers, p.get("answerId"), "回答")
    q = S.questions[a["qusId"]]
    if p.get("qusId") != q["id"]:
        raise ApiError("回答不属于该问题")
    if q["userId"] != u["id"]:
        raise ApiError("只有提问者可以操作")
    return a, q


@route("appComplaint/addAnswerAskThanks")
def thank_answer(p, ctx):
    u = user_of(p)
    content = req(p, "content")
    a, q = own_answer_of_question(p, u)
    a["thanks"] = content
    notify(a["userId"], "收到答谢", f"{u.get('nickName')}：{content}", "4", q["id"])
    return None, "答谢成功"


@route("appComplaint/addAnswerAsk")
def ask_again(p, ctx):
    u = user_of(p)
    a, q = own_answer_of_question(p, u)
    a["hadAsk"] = "1"
    notify(a["userId"], "追问", f"{u.get('nickName')}对问题「{q['title']}」发起了追问", "4", q["id"])
    return None, "追问已发起"


COMPLAINT_REASONS = ["垃圾广告", "色情低俗", "违法信息", "人身攻击", "抄袭内容", "其他"]


@route("appComplaint/list")
def complaint_reasons(p, ctx):
    return page([{"id": str(i), "reason": r} for i, r in enumerate(COMPLAINT_REASONS, 1)], p)


@route("appComplaint/add")
def complain(p, ctx):
    u = user_of(p)
    content, reason = req(p, "content", "reason")
    S.complaints.append(dict(pick(p, [f"img{i}Url" for i in range(1, 10)]), userId=u["id"], content=content,
                             reason=reason, createTime=now()))
    return None, "投诉已提交"


@route("appComplaint/addFeedback")
def feedback(p, ctx):
    u = user_of(p)
    content = req(p, "content")
    S.feedbacks.append(dict(pick(p, [f"img{i}Url" for i in range(1, 10)]), userId=u["id"], content=content,
                            createTime=now()))
    return None, "感谢您的反馈"


# ---------------------------------------------------------------- notices

@route("appQuestions/myMsgList")
def my_msgs(p, ctx):
    u = user_of(p)
    return page([{k: x for k, x in m.items() if k != "userId"} for m in newest(S.msgs, lambda m: m["userId"] == u["id"])], p)


@route("appQuestions/setMsgRead")
def set_msg_read(p, ctx):
    u = user_of(p)
    m = find(S.msgs, p.get("id"), "消息")
    if m["userId"] != u["id"]:
        raise ApiError("消息不存在")
    m["readFlag"] = "1"
    return None, "已读"


# ---------------------------------------------------------------- topics

def topic_view(t):
    return dict(user_view(S.users[t["userId"]]), **{k: x for k, x in t.items() if k != "userId"})


def topic_answer_view(ta):
    v = user_view(S.users[ta["userId"]])
    v["title"] = S.topics[ta["qusId"]]["title"]
    v.update({k: x for k, x in ta.items() if k != "userId"})
    return v


@route("appTopic/add")
def add_topic(p, ctx):
    u = user_of(p)
    title = req(p, "title")
    t = {"id": nid(), "userId": u["id"], "title": title, "content": p.get("content") or "", "createTime": now()}
    S.topics[t["id"]] = t
    return topic_view(t), "发布成功"


@route("appTopic/queryById")
def topic_by_id(p, ctx):
    return topic_view(find(S.topics, p.get("id"), "话题"))


@route("appTopic/myList")
def my_topics(p, ctx):
    u = user_of(p)
    return page([topic_view(t) for t in newest(S.topics, lambda t: t["userId"] == u["id"])], p)


@route("appTopic/addAnswer")
def add_topic_answer(p, ctx):
    u = user_of(p)
    t = find(S.topics, p.get("qusId"), "话题")
    if not (p.get("content") or "").strip() and not media(p):
        raise ApiError("请输入内容")
    ta = {"id": nid(), "qusId": t["id"], "userId": u["id"], "content": p.get("content") or "", "createTime": now()}
    ta.update(media(p))
    S.topic_answers[ta["id"]] = ta
    if t["userId"] != u["id"]:
        notify(t["userId"], "话题有新参与", f"{u.get('nickName')}参与了您的话题「{t['title']}」", "0", t["id"])
    return topic_answer_view(ta), "发布成功"


@route("appTopic/answerList")
def topic_answers(p, ctx):
    find(S.topics, p.get("qusId"), "话题")
    return page([topic_answer_view(ta) for ta in newest(S.topic_answers, lambda ta: ta["qusId"] == p["qusId"])], p)


@route("appTopic/queryAnswerApiById")
def topic_answer_by_id(p, ctx):
    return topic_answer_view(find(S.topic_answers, p.get("id"), "话题回答"))


def remark_view(r):
    v = user_view(S.users[r["userId"]])
    v.update(id=r["id"], remark=r["remark"], createTime=r["createTime"], subRemarks=[
        {"id": s["id"], "nickName": S.users[s["userId"]].get("nickName"), "remark": s["remark"],
         "passiveNickName": S.users[s["passiveUserId"]].get("nickName"), "mainRemarkId": r["id"],
         "createTime": s["createTime"]}
        for s in S.remarks.values() if s.get("mainRemarkId") == r["id"]])
    return v


@route("appTopic/queryRemarkById")
def remarks(p, ctx):
    rows = newest(S.remarks, lambda r: r["objectId"] == p.get("answerId") and not r.get("mainRemarkId"))
    return page([remark_view(r) for r in rows], p)


def add_remark(p, reply_to):
    u = user_of(p)
    text = req(p, "remark")
    ta = find(S.topic_answers, p.get("objectId"), "话题回答")
    r = {"id": nid(), "themeId": ta["qusId"], "objectId": ta["id"], "userId": u["id"], "remark": text,
         "createTime": now()}
    if reply_to:
        main = find(S.remarks, p.get("mainRemarkId"), "评论")
        target = find(S.remarks, p.get("remarkId"), "评论") if reply_to == "sub" else main
        r.update(mainRemarkId=main["id"], passiveUserId=target["userId"])
    S.remarks[r["id"]] = r
    return None, "评论成功"


@route("appTopic/addRemark1")
def add_remark1(p, ctx):
    return add_remark(p, None)


@route("appTopic/addRemark2")
def add_remark2(p, ctx):
    return add_remark(p, "main")


@route("appTopic/addRemark3")
def add_remark3(p, ctx):
    return add_remark(p, "sub")


# ---------------------------------------------------------------- goods and reviews

GOODS_TYPES = ["数码", "服饰", "图书", "家居", "文档资料", "其他"]
GOODS_FIELDS = ["goodsTitle", "goodsDesc", "goodsNum", "fileType", "addr", "province", "city", "area", "lon", "lat",
                "mianUrl"] + [f"img{i}Url" for i in range(1, 6)]


def goods_view(g):
    v = user_view(S.users[g["userId"]])
    v.update({k: x for k, x in g.items() if k != "userId"})
    v["goodsPrice"] = money(g["goodsPrice"])
    v["typeName"] = GOODS_TYPES[int(g["typeId"]) - 1]
    return v


def fill_goods(g, p):
    type_id = req(p, "typeId")
    if not type_id.isdigit() or not 1 <= int(type_id) <= len(GOODS_TYPES):
        raise ApiError("商品分类不存在")
    req(p, "goodsTitle")
    if not (p.get("mianUrl") or g.get("mianUrl")):
        raise ApiError("请选择主图")
    goods_type = p.get("goodsType") or g.get("goodsType") or "0"
    if goods_type == "0" and not str(p.get("goodsNum", "")).isdigit():
        raise ApiError("请输入正确的库存")
    g.update(pick(p, GOODS_FIELDS), typeId=type_id, goodsType=goods_type,
             goodsPrice=amount(p, "goodsPrice", "价格"))
    for i in range(1, 6):
        if f"img{i}Url" in p and not p[f"img{i}Url"]:
            g.pop(f"img{i}Url", None)


@route("appGoods/goodsTypeList")
def goods_types(p, ctx):
    return page([{"id": str(i), "typeName": n} for i, n in enumerate(GOODS_TYPES, 1)], p)


@route("appGoods/add")
def add_goods(p, ctx):
    u = user_of(p)
    g = {"id": nid(), "userId": u["id"], "status": "1", "createTime": now()}
    fill_goods(g, p)
    S.goods[g["id"]] = g
    return goods_view(g), "发布成功"


def own_goods(p, u, key="id"):
    g = find(S.goods, p.get(key), "商品")
    if g["userId"] != u["id"]:
        raise ApiError("只能操作自己的商品")
    return g


@route("appGoods/edit")
def edit_goods(p, ctx):
    g = own_goods(p, user_of(p))
    fill_goods(g, p)
    return goods_view(g), "修改成功"


def set_shelf(p, status):
    u = user_of(p)
    targets = [own_goods({"id": i}, u) for i in ids(req(p, "ids"))]
    for g in targets:
        g["status"] = status
    return None, "已上架" if status == "1" else "已下架"


@route("appGoods/shelves")
def shelves(p, ctx):
    return set_shelf(p, "1")


@route("appGoods/unShelves")
def unshelves(p, ctx):
    return set_shelf(p, "0")


@route("appGoods/delete")
def delete_goods(p, ctx):
    g = own_goods(p, user_of(p))
    del S.goods[g["id"]]
    return None, "删除成功"


@route("appGoods/queryApiById")
def goods_by_id(p, ctx):
    return goods_view(find(S.goods, p.get("id"), "商品"))


@route("appGoods/myList")
def my_goods(p, ctx):
    u = user_of(p)
    return page([goods_view(g) for g in newest(S.goods, lambda g: g["userId"] == u["id"])], p)


@route("appGoods/specifieList")
def goods_of_user(p, ctx):
    rows = newest(S.goods, lambda g: g["userId"] == p.get("yunxinid") and g["status"] == "1")
    return page([goods_view(g) for g in rows], p)


@route("appGoods/list")
def goods_feed(p, ctx):
    rows = newest(S.goods, lambda g: g["status"] == "1" and (not p.get("typeId") or g["typeId"] == p["typeId"]))
    return page([goods_view(g) for g in rows], p)


@route("appComment/list")
def reviews(p, ctx):
    rows = []
    for r in newest(S.reviews, lambda r: r["goodsId"] == p.get("goodsId")):
        v = user_view(S.users[r["userId"]])
        v.update(id=r["id"], content=r["content"], createTime=r["createTime"], descLevel=r["descLevel"],
                 DescLevel=r["descLevel"])
        rows.append(v)
    return page(rows, p)


@route("appComment/add")
def add_review(p, ctx):
    u = user_of(p)
    content = req(p, "content")
    o = own_order(p, u, "orderId")
    if o["goodsId"] != p.get("objectId"):
        raise ApiError("订单与商品不符")
    if o["orderStatus"] != "4":
        raise ApiError("订单未完成，不能评价")
    if o["hadComment"] == "1":
        raise ApiError("已评价")
    try:
        level = max(0, min(5, int(float(p.get("descLevel") or 5))))
    except ValueError:
        raise ApiError("评分不正确")
    rid = nid()
    S.reviews[rid] = {"id": rid, "goodsId": o["goodsId"], "orderId": o["id"], "userId": u["id"], "content": content,
                      "descLevel": str(level), "createTime": now()}
    o["hadComment"] = "1"
    return None, "评价成功"


# ---------------------------------------------------------------- addresses, areas, couriers

ADDRESS_FIELDS = ["consignee", "phone", "province", "city", "area", "addr"]


def fill_address(a, p, uid):
    req(p, "consignee", "phone", "addr")
    a.update(pick(p, ADDRESS_FIELDS), hadDefault="1" if p.get("hadDefault") == "1" else "0")
    if a["hadDefault"] == "1":
        for other in S.addresses.values():
            if other["userId"] == uid and other is not a:
                other["hadDefault"] = "0"


def address_view(a):
    return {k: x for k, x in a.items() if k != "userId"}


def own_address(p, u):
    a = find(S.addresses, p.get("id"), "地址")
    if a["userId"] != u["id"]:
        raise ApiError("地址不存在")
    return a


@route("appAddr/add")
def add_address(p, ctx):
    u = user_of(p)
    a = {"id": nid(), "userId": u["id"]}
    fill_address(a, p, u["id"])
    S.addresses[a["id"]] = a
    return address_view(a), "保存成功"


@route("appAddr/edit")
def edit_address(p, ctx):
    u = user_of(p)
    a = own_address(p, u)
    fill_address(a, p, u["id"])
    return address_view(a), "保存成功"


@route("appAddr/delete")
def delete_address(p, ctx):
    a = own_address(p, user_of(p))
    del S.addresses[a["id"]]
    return None, "删除成功"


@route("appAddr/myList")
def my_addresses(p, ctx):
    u = user_of(p)
    return page([address_view(a) for a in newest(S.addresses, lambda a: a["userId"] == u["id"])], p)


@route("appAddr/myDefalut")
def default_address(p, ctx):
    u = user_of(p)
    a = next((a for a in S.addresses.values() if a["userId"] == u["id"] and a["hadDefault"] == "1"), None)
    if a is None:
        raise ApiError("暂无默认地址")
    return address_view(a)


@route("appAddr/queryApiById")
def address_by_id(p, ctx):
    return address_view(find(S.addresses, p.get("id"), "地址"))


AREAS = [("北京市", [("北京市", ["东城区", "朝阳区", "海淀区"])]),
         ("上海市", [("上海市", ["黄浦区", "徐汇区", "浦东新区"])]),
         ("广东省", [("广州市", ["天河区", "越秀区"]), ("深圳市", ["南山区", "福田区"])]),
         ("浙江省", [("杭州市", ["西湖区", "滨江区"]), ("宁波市", ["海曙区", "鄞州区"])])]


@route("appAddr/getAllList")
def all_areas(p, ctx):
    def node(area_id, name, children=None):
        n = {"areaId": area_id, "regionName": name}
        if children is not None:
            n["children"] = children
        return n
    tree = [node(f"{pi}", prov, [node(f"{pi}{ci:02d}", city, [node(f"{pi}{ci:02d}{ai:02d}", area)
                                                               for ai, area in enumerate(areas, 1)])
                                 for ci, (city, areas) in enumerate(cities, 1)])
            for pi, (prov, cities) in enumerate(AREAS, 11)]
    return json.dumps(tree, ensure_ascii=False)  # CityBean reads result as a JSON string


COURIERS = [("顺丰速运", "SF"), ("中通快递", "ZTO"), ("圆通速递", "YTO"), ("韵达快递", "YD"), ("申通快递", "STO"),
            ("邮政EMS", "EMS"), ("京东物流", "JD")]


@route("appAddr/expressList")
def couriers(p, ctx):
    return page([{"id": str(i), "expressName": n, "expressNo": c} for i, (n, c) in enumerate(COURIERS, 1)], p)


@route("appAddr/getLogisticeInfo")
def logistics(p, ctx):
    number = req(p, "expressNo")
    o = next((o for o in S.orders.values() if o.get("logisticsNo") == number
              and (not p.get("expressName") or o.get("logisticsName") == p["expressName"])), None)
    if o is None:
        raise ApiError("暂无物流信息")
    steps = [(o["deliveryTime"], f"卖家已发货，{o['logisticsName']}运单号{number}"),
             (o["deliveryTime"], f"快件已揽收，发往{o.get('province', '')}{o.get('city', '')}")]
    if o.get("receiptTime"):
        steps.append((o["receiptTime"], f"快件已签收，签收人：{o.get('consignee', '')}"))
    data = [{"time": t, "ftime": t, "context": c} for t, c in reversed(steps)]
    signed = "1" if o.get("receiptTime") else "0"
    info = {"message": "ok", "nu": number, "com": o["logisticsName"], "ischeck": signed, "status": "200",
            "state": "3" if signed == "1" else "0", "data": data}
    return json.dumps(info, ensure_ascii=False)  # LogisticsBean reads result as a JSON string


# ---------------------------------------------------------------- certifications

CERTS = {"Id": ("idCert", "实名认证", "6"), "Ent": ("entCert", "企业认证", "7"), "Post": ("proCert", "专业认证", "8")}


def make_cert_routes(kind, key, label, category):
    def query(p, ctx):
        u = user_of(p)
        c = S.certs.get((u["id"], key))
        return dict(c, token=p["token"]) if c else None

    def add(p, ctx):
        u = user_of(p)
        req(p, "img1Url")
        if kind == "Post":
            req(p, "company", "post", "certClass")
        else:
            req(p, "img2Url")
        c = {"id": nid(), "auditStatus": "0"}
        c.update(pick(p, ["img1Url", "img2Url", "img3Url", "company", "post", "certClass"]))
        S.certs[(u["id"], key)] = c
        notify(u["id"], label, f"您的{label}已提交，审核中", category)
        return None, "提交成功，请等待审核"

    def audit(p, ctx):  # the platform's reviewer, not the app: passes ("1") or refuses ("-1") the submission
        c = S.certs.get((user_of(p)["id"], key))
        if c is None:
            raise ApiError(f"{label}不存在")
        c["auditStatus"] = req(p, "auditStatus")
        return None, "审核完成"
    ROUTES[f"appCert/query{kind}ById"] = query
    ROUTES[f"appCert/add{kind}Cert"] = add
    ROUTES[f"appCert/audit{kind}Cert"] = audit


for _kind, (_key, _label, _cat) in CERTS.items():
    make_cert_routes(_kind, _key, _label, _cat)


# ---------------------------------------------------------------- friend requests

def request_view(r):
    return dict(user_view(S.users[r["fromId"]]), id=r["id"], status=r["status"], createTime=r["createTime"])


@route("appRequest/add")
def add_request(p, ctx):
    u = user_of(p)
    targets = [i for i in ids(req(p, "yunxinids")) if i != u["id"]]
    if not targets or any(t not in S.users for t in targets):
        raise ApiError("用户不存在")
    for t in targets:
        r = next((r for r in S.requests.values() if r["fromId"] == u["id"] and r["toId"] == t), None)
        if r is None:
            r = {"id": nid(), "fromId": u["id"], "toId": t}
            S.requests[r["id"]] = r
        r.update(status="0", createTime=now())
    return None, "好友请求已发送"


@route("appRequest/list")
def requests(p, ctx):
    u = user_of(p)
    return page([request_view(r) for r in newest(S.requests, lambda r: r["toId"] == u["id"])], p)


@route("appRequest/untreatedList")
def untreated_requests(p, ctx):
    u = user_of(p)
    rows = newest(S.requests, lambda r: r["toId"] == u["id"] and r["status"] == "0")
    return page([request_view(r) for r in rows], p)


@route("appRequest/edit")
def edit_request(p, ctx):
    u = user_of(p)
    status = req(p, "status")
    if status not in ("1", "2"):
        raise ApiError("状态不正确")
    rows = [find(S.requests, i, "好友请求") for i in ids(req(p, "ids"))]
    if any(r["toId"] != u["id"] for r in rows):
        raise ApiError("好友请求不存在")
    for r in rows:
        r["status"] = status
    return None, "已同意" if status == "1" else "已拒绝"


# ---------------------------------------------------------------- orders, payment, wallet

def order_view(o, counterpart):
    g = S.goods.get(o["goodsId"], o["goodsSnapshot"])
    v = user_view(S.users[o[counterpart]])
    v.update(goodsTitle=g["goodsTitle"], goodsPrice=money(g["goodsPrice"]), mianUrl=g.get("mianUrl"),
             goodsStatus=g["status"] if o["goodsId"] in S.goods else "0")
    v.update({k: x for k, x in o.items() if k not in ("goodsSnapshot", "buyerId", "sellerId")})
    v["orderAmt"] = money(o["orderAmt"])
    return v


def own_order(p, u, key="id", role="buyerId"):
    o = find(S.orders, p.get(key), "订单")
    if o[role] != u["id"]:
        raise ApiError("订单不存在")
    return o


@route("appOrders/add")
def add_order(p, ctx):
    u = user_of(p)
    g = find(S.goods, p.get("goodsId"), "商品")
    if g["status"] != "1":
        raise ApiError("商品已下架")
    if g["userId"] == u["id"]:
        raise ApiError("不能购买自己的商品")
    num = int(p.get("goodsNum") or 1) if str(p.get("goodsNum") or "1").isdigit() else 0
    if num < 1:
        raise ApiError("购买数量不正确")
    o = {"id": nid(), "buyerId": u["id"], "sellerId": g["userId"], "goodsId": g["id"], "goodsNum": str(num),
         "goodsSnapshot": dict(g), "hadVirtual": g["goodsType"], "orderAmt": g["goodsPrice"] * num,
         "orderStatus": "0", "hadComment": "0", "outTradeNo": time.strftime("%Y%m%d%H%M%S") + nid(),
         "createTime": now()}
    if g["goodsType"] == "0":
        if int(g.get("goodsNum") or 0) < num:
            raise ApiError("库存不足")
        req(p, "consignee", "phone", "addr")
        o.update(pick(p, ADDRESS_FIELDS))
    S.orders[o["id"]] = o
    return order_view(o, "sellerId"), "下单成功"


@route("appOrders/queryApiById")
def order_by_id(p, ctx):
    o = find(S.orders, p.get("id"), "订单")
    return dict(order_view(o, "sellerId"), nickName=o.get("consignee"))  # the detail's nickName is the consignee


@route("appOrders/querySellApiById")
def sell_order_by_id(p, ctx):
    o = find(S.orders, p.get("id"), "订单")
    return dict(order_view(o, "buyerId"), nickName=o.get("consignee"))


DELIVER_TABS = {"0": ("1", "2"), "1": ("3",), "2": ("4",)}


def order_list(p, role, counterpart):
    u = user_of(p)
    tab = p.get("deliverStatus")
    if tab and tab not in DELIVER_TABS:
        raise ApiError("订单状态不正确")
    rows = newest(S.orders, lambda o: o[role] == u["id"] and (not tab or o["orderStatus"] in DELIVER_TABS[tab]))
    return page([order_view(o, counterpart) for o in rows], p)


@route("appOrders/buyList")
def buy_list(p, ctx):
    return order_list(p, "buyerId", "sellerId")


@route("appOrders/sellList")
def sell_list(p, ctx):
    return order_list(p, "sellerId", "buyerId")


@route("appOrders/cancel")
def cancel_order(p, ctx):
    u = user_of(p)
    o = own_order(p, u)
    if o["orderStatus"] not in ("0", "1", "2"):
        raise ApiError("订单当前状态不能取消")
    if o["orderStatus"] != "0":  # paid from the balance: the money goes back
        move(o["sellerId"], o["orderAmt"], False, "6", "订单退款")
        move(u["id"], o["orderAmt"], True, "6", "订单退款")
        if o["goodsId"] in S.goods and o["hadVirtual"] == "0":
            g = S.goods[o["goodsId"]]
            g["goodsNum"] = str(int(g["goodsNum"]) + int(o["goodsNum"]))
        notify(o["sellerId"], "订单已取消", f"买家取消了订单「{o['goodsSnapshot']['goodsTitle']}」", "2", o["id"])
    o["orderStatus"] = "-1"
    return None, "订单已取消"


@route("appOrders/delivery")
def deliver(p, ctx):
    u = user_of(p)
    o = own_order(p, u, role="sellerId")
    if o["orderStatus"] not in ("1", "2"):
        raise ApiError("订单当前状态不能发货")
    if o["hadVirtual"] == "0":
        o["logisticsName"], o["logisticsNo"] = req(p, "logisticsName", "logisticsNo")
    o.update(orderStatus="3", deliveryTime=now())
    notify(o["buyerId"], "订单已发货", f"您购买的「{o['goodsSnapshot']['goodsTitle']}」已发货", "3", o["id"])
    return None, "发货成功"


@route("appOrders/receipt")
def receive(p, ctx):
    u = user_of(p)
    o = own_order(p, u)
    if o["orderStatus"] != "3":
        raise ApiError("订单当前状态不能确认收货")
    o.update(orderStatus="4", receiptTime=now())
    notify(o["sellerId"], "买家已确认收货", f"订单「{o['goodsSnapshot']['goodsTitle']}」已完成", "2", o["id"])
    return None, "已确认收货"


def unpaid_order(p, u):
    o = own_order(p, u)
    if o["orderStatus"] != "0":
        raise ApiError("订单已支付或已取消")
    g = S.goods.get(o["goodsId"])
    if g is None or g["status"] != "1":
        raise ApiError("商品已下架")
    if o["hadVirtual"] == "0" and int(g.get("goodsNum") or 0) < int(o["goodsNum"]):
        raise ApiError("库存不足")
    return o, g


def reward_target(p, u):
    amt = amount(p, "rewardAmt", "打赏金额")
    qid = p.get("qusId")  # AnswerDetailsUI tips with the answer's id there
    q = find(S.questions, S.answers[qid]["qusId"] if qid in S.answers else qid, "问题")
    target = find(S.users, p.get("yunxinid"), "用户")
    if target["id"] == u["id"]:
        raise ApiError("不能打赏自己")
    if not any(a["qusId"] == q["id"] and a["userId"] == target["id"] for a in S.answers.values()):
        raise ApiError("该用户未回答此问题")
    return amt, q, target


def reward_trade(p, u):
    amt, q, target = reward_target(p, u)
    trade = time.strftime("%Y%m%d%H%M%S") + nid()
    S.payments[trade] = {"payer": u["id"], "payee": target["id"], "qusId": q["id"], "amount": amt, "paid": False}
    return trade, amt, f"打赏：{q['title']}"


def ali_info(trade, amt, subject):
    biz = json.dumps({"out_trade_no": trade, "total_amount": money(amt), "subject": subject,
                      "product_code": "QUICK_MSECURITY_PAY"}, ensure_ascii=False, separators=(",", ":"))
    info = {"app_id": "standin", "biz_content": biz, "charset": "utf-8", "format": "JSON",
            "method": "alipay.trade.app.pay", "notify_url": "", "return_url": "", "sign_type": "RSA2",
            "timestamp": now(), "version": "1.0"}
    unsigned = "&".join(f"{k}={quote(v, safe='')}" for k, v in sorted(info.items()))
    info["sign"] = base64.b64encode(hashlib.sha256(unsigned.encode()).digest()).decode()
    return {"orderInfo": info, "orderInfoAli": f"{unsigned}&sign={quote(info['sign'], safe='')}"}


def wx_info(trade, amt):
    info = {"appid": "wxstandin", "partnerid": "standin", "prepayid": "wx" + trade, "package": "Sign=WXPay",
            "noncestr": secrets.token_hex(16), "timestamp": str(int(time.time()))}
    text = "&".join(f"{k}={v}" for k, v in sorted(info.items())) + f"&total={money(amt)}"
    info["sign"] = hashlib.sha256(text.encode()).hexdigest().upper()
    return {"orderInfo": info}


@route("appOrders/aliPayGoods")
def ali_pay_goods(p, ctx):
    o, g = unpaid_order(p, user_of(p))
    return ali_info(o["outTradeNo"], o["orderAmt"], g["goodsTitle"]), "请在支付宝完成支付"


@route("appOrders/wxPayGoods")
def wx_pay_goods(p, ctx):
    o, g = unpaid_order(p, user_of(p))
    return wx_info(o["outTradeNo"], o["orderAmt"]), "请在微信完成支付"


@route("appOrders/newAliPayReward")
def ali_pay_reward(p, ctx):
    trade, amt, subject = reward_trade(p, user_of(p))
    return ali_info(trade, amt, subject), "请在支付宝完成支付"


@route("appOrders/newWxPayReward")
def wx_pay_reward(p, ctx):
    trade, amt, _ = reward_trade(p, user_of(p))
    return wx_info(trade, amt), "请在微信完成支付"


def check_pay_password(u, p):
    if not u["payPassword"]:
        raise ApiError("请先设置支付密码")
    if u["payPassword"] != p.get("payPassword"):
        raise ApiError("支付密码错误")


@route("appOrders/balanceGoods")
def balance_goods(p, ctx):
    u = user_of(p)
    o, g = unpaid_order(p, u)
    check_pay_password(u, p)
    if u["balance"] < o["orderAmt"]:
        raise ApiError("余额不足")
    move(u["id"], o["orderAmt"], False, "1", "商品购买")
    move(o["sellerId"], o["orderAmt"], True, "2", "商品收入")
    if o["hadVirtual"] == "0":
        g["goodsNum"] = str(int(g["goodsNum"]) - int(o["goodsNum"]))
    o.update(orderStatus="1", payTime=now())
    notify(o["sellerId"], "新订单", f"{u.get('nickName')}购买了「{g['goodsTitle']}」，请尽快发货", "2", o["id"])
    return order_view(o, "sellerId"), "支付成功"


@route("appOrders/newBalanceReward")
def balance_reward(p, ctx):
    u = user_of(p)
    amt, q, target = reward_target(p, u)
    check_pay_password(u, p)
    if u["balance"] < amt:
        raise ApiError("余额不足")
    move(u["id"], amt, False, "3", "打赏支出")
    move(target["id"], amt, True, "4", "打赏收入")
    for a in S.answers.values():
        if a["qusId"] == q["id"] and a["userId"] == target["id"]:
            a.update(hadReward="1", rewardAmt=money(Decimal(a.get("rewardAmt") or 0) + amt))
    notify(target["id"], "收到打赏", f"{u.get('nickName')}打赏了您{money(amt)}元", "5", q["id"])
    return {"id": q["id"], "rewardAmt": money(amt)}, "打赏成功"


@route("appOrders/checkPayPassword")
def has_pay_password(p, ctx):
    has = bool(user_of(p)["payPassword"])
    return has, "已设置支付密码" if has else "未设置支付密码"


@route("appOrders/checkOldPayPasswrd")
def check_old_pay_password(p, ctx):
    u = user_of(p)
    ok = bool(u["payPassword"]) and u["payPassword"] == p.get("oldPayPassword")
    return ok, "验证成功" if ok else "支付密码错误"


def set_pay_password(u, p):
    new = req(p, "payPassword")
    if new != p.get("rePayPassword"):
        return False, "两次输入的密码不一致"
    u["payPassword"] = new
    return True, "支付密码设置成功"


@route("appOrders/payPasswrd")
def pay_password(p, ctx):
    u = user_of(p)
    if u["payPassword"]:
        return False, "已设置支付密码"
    return set_pay_password(u, p)


@route("appOrders/resetPayPasswrd")
def reset_pay_password(p, ctx):
    u = user_of(p)
    if not u["payPassword"] or u["payPassword"] != p.get("oldPayPassword"):
        return False, "原支付密码错误"
    return set_pay_password(u, p)


@route("appOrders/forgetPayPasswrd")
def forget_pay_password(p, ctx):
    u = user_of(p)
    if p.get("phone") != u["phone"]:
        return False, "手机号与账号不符"
    if not p.get("smsCode") or S.sms.get(u["phone"]) != p["smsCode"]:
        return False, "验证码错误"
    ok, message = set_pay_password(u, p)
    if ok:
        del S.sms[u["phone"]]
    return ok, message


@route("appOrders/myBalance")
def my_balance(p, ctx):
    return {"actualAmt": money(user_of(p)["balance"])}


@route("appOrders/myPayList")
def my_pay_list(p, ctx):
    u = user_of(p)
    rows = newest(S.pay_records, lambda r: r["userId"] == u["id"])
    return page([{k: x for k, x in r.items() if k != "userId"} for r in rows], p)


@route("appOrders/miniWithdrawal")
def mini_withdrawal(p, ctx):
    user_of(p)
    return money(MIN_WITHDRAWAL)


@route("appOrders/aliPayWithdraw")
def withdraw(p, ctx):
    u = user_of(p)
    req(p, "payeeName", "payeeAccount")
    amt = amount(p, "payAmt", "提现金额")
    if amt < MIN_WITHDRAWAL:
        raise ApiError(f"最低提现{money(MIN_WITHDRAWAL)}元")
    if amt > u["balance"]:
        raise ApiError("余额不足")
    move(u["id"], amt, False, "5", "提现")
    notify(u["id"], "提现成功", f"{money(amt)}元已提现至支付宝账户{p['payeeAccount']}", "5")
    return None, "提现成功"


# ---------------------------------------------------------------- uploads

@route("common/upload")
def upload(p, ctx):
    user_of(p)
    f = ctx["files"].get("file") or next(iter(ctx["files"].values()), None)
    if f is None:
        raise ApiError("请选择文件")
    filename, data = f
    ext = os.path.splitext(filename or "")[1].lower()
    if not re.fullmatch(r"\.[a-z0-9]{1,8}", ext):
        ext = ""
    name = f"{nid()}{ext}"
    with open(os.path.join(S.upload_dir, name), "wb") as out:
        out.write(data)
    url = f"{ctx['root']}/upload/{name}"
    return url, url  # PersonalUi and AuthUi4 read the URL from message


# ---------------------------------------------------------------- HTTP

def parse_multipart(content_type, body):
    msg = email.parser.BytesParser(policy=email.policy.HTTP).parsebytes(
        f"Content-Type: {content_type}\r\nMIME-Version: 1.0\r\n\r\n".encode() + body)
    fields, files = {}, {}
    for part in msg.iter_parts():
        name = part.get_param("name", header="content-disposition")
        if not name:
            continue
        data = part.get_payload(decode=True) or b""
        filename = part.get_filename()
        if filename is not None:
            files[name] = (filename, data)
        else:
            fields[name] = data.decode("utf-8", "replace")
    return fields, files


class Handler(BaseHTTPRequestHandler):
    protocol_version = "HTTP/1.1"

    def log_message(self, *args):
        pass

    def read_body(self):
        if "chunked" in (self.headers.get("Transfer-Encoding") or "").lower():
            chunks = []
            while True:
                size = int(self.rfile.readline().split(b";")[0].strip() or b"0", 16)
                if size == 0:
                    while self.rfile.readline() not in (b"\r\n", b"\n", b""):
                        pass
                    return b"".join(chunks)
                chunks.append(self.rfile.read(size))
                self.rfile.readline()
        return self.rfile.read(int(self.headers.get("Content-Length") or 0))

    def send(self, status, body, content_type):
        self.send_response(status)
        self.send_header("Content-Type", content_type)
        self.send_header("Content-Length", str(len(body)))
        self.end_headers()
        self.wfile.write(body)

    def do_GET(self):
        self.handle_request(b"")

    def do_POST(self):
        self.handle_request(self.read_body())

    def handle_request(self, body):
        url = urlsplit(self.path)
        root = f"http://{self.headers.get('Host') or '%s:%d' % self.server.server_address[:2]}/wenda"
        if url.path.startswith("/wenda/upload/"):
            return self.serve_upload(unquote(url.path[len("/wenda/upload/"):]))
        if url.path.startswith("/wenda/qrcode/") and url.path.endswith(".png"):
            return self.send(200, qr_png(unquote(url.path[len("/wenda/qrcode/"):-4])), "image/png")
        if not url.path.startswith("/wenda/api/"):
            return self.send(404, b"not found", "text/plain")
        params, files = {}, {}
        content_type = self.headers.get("Content-Type") or ""
        if content_type.startswith("multipart/form-data"):
            params, files = parse_multipart(content_type, body)
        elif body.strip():
            try:
                data = json.loads(body.decode("utf-8"))
            except ValueError:
                data = {k: v[-1] for k, v in parse_qs(body.decode("utf-8", "replace"), keep_blank_values=True).items()}
            if isinstance(data, dict):
                params.update({k: v if isinstance(v, str) else json.dumps(v) for k, v in data.items() if v is not None})
        for k, v in parse_qs(url.query, keep_blank_values=True).items():
            params.setdefault(k, v[-1])  # a JSON body wins over the same key in the query
        for k, v in params.items():  # a bare file name (edit screens send one) names a file stored here
            if URL_KEY.fullmatch(k) and v and "://" not in v:
                params[k] = f"{root}/upload/{quote(v.rsplit('/', 1)[-1])}"
        answer = {"success": True, "code": "200", "message": "操作成功", "result": None}
        handler = ROUTES.get(url.path[len("/wenda/api/"):])
        try:
            if handler is None:
                raise ApiError("接口不存在", "404")
            with S.lock:
                out = handler(params, {"root": root, "files": files})
            if isinstance(out, tuple):
                answer["result"], answer["message"] = out
            else:
                answer["result"] = out
        except ApiError as e:
            answer.update(success=False, code=e.code, message=e.message)
        except Exception as e:  # a fault here must still answer, and show on stderr
            import traceback
            traceback.print_exc()
            answer.update(success=False, code="500", message=f"服务器内部错误：{e}", result=None)
        self.send(200, json.dumps(strip_none(answer), ensure_ascii=False).encode(), "application/json;charset=utf-8")

    def serve_upload(self, name):
        path = os.path.join(S.upload_dir, os.path.basename(name))
        if not os.path.isfile(path):
            return self.send(404, b"not found", "text/plain")
        with open(path, "rb") as f:
            data = f.read()
        self.send(200, data, mimetypes.guess_type(path)[0] or "application/octet-stream")


def strip_none(value):
    if isinstance(value, dict):
        return {k: strip_none(v) for k, v in value.items() if v is not None or k == "result"}
    if isinstance(value, list):
        return [strip_none(v) for v in value]
    if isinstance(value, Decimal):
        return money(value)
    return value


def main():
    ap = argparse.ArgumentParser(description=__doc__.splitlines()[0])
    ap.add_argument("--host", default="127.0.0.1")
    ap.add_argument("--port", type=int, default=0)
    ap.add_argument("--im-accounts", default=os.path.join(tempfile.gettempdir(), "fluentanswer-im-accounts.json"))
    ap.add_argument("--start-balance", default="0", help="wallet balance each new user starts with")
    args = ap.parse_args()
    global S
    upload_dir = tempfile.mkdtemp(prefix="fluentanswer-uploads-")
    S = State(os.path.abspath(args.im_accounts), Decimal(args.start_balance).quantize(Decimal("0.01")), upload_dir)
    write_im_accounts()
    server = ThreadingHTTPServer((args.host, args.port), Handler)
    server.daemon_threads = True
    signal.signal(signal.SIGTERM, lambda *_: sys.exit(0))  # so the uploads folder goes too
    print(f"LISTENING {server.server_address[1]}", flush=True)
    try:
        server.serve_forever()
    except KeyboardInterrupt:
        pass
    finally:
        shutil.rmtree(upload_dir, ignore_errors=True)


if __name__ == "__main__":
    main()
