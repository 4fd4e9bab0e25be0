// Stand-in for the app's API server: a small working replacement on 127.0.0.1 that keeps its
// reading items, tasks and hong bao groups in memory and answers every path with a
// BaseProto.Response. Start: ApiServer [port], port 8080 (that of base_url) by default.
package stubs

import com.google.protobuf.ByteString
import com.google.protobuf.Message
import com.ralreza.prototype.data.proto.BaseProto
import com.ralreza.prototype.data.proto.HongBaoProto
import com.ralreza.prototype.data.proto.ReadTaskProto
import com.sun.net.httpserver.HttpServer
import java.net.InetSocketAddress

class ApiServer(private val port: Int) {

    companion object {
        private var running: ApiServer? = null

        /** Starts the server once in this process. */
        @Synchronized
        fun start(port: Int = 8080) {
            if (running == null) running = ApiServer(port).also { it.serve() }
        }

        @JvmStatic
        fun main(args: Array<String>) = start(args.firstOrNull()?.toInt() ?: 8080)
    }

    private val items = (1..3).map { id ->
        ReadTaskProto.ReadingItem.newBuilder().setId(id).setTitle("Reading $id")
                .setUrl("http://127.0.0.1:$port/read/$id").build()
    }
    private val tasks = items.associate { it.id to ReadTaskProto.ReadingTask.newBuilder().setId(it.id).setCoin(10 * it.id) }
    private var total = 0
    private val now = (System.currentTimeMillis() / 1000L).toInt()
    private val groups = listOf(600, 3600, -60).mapIndexed { i, left ->
        HongBaoProto.HongBaoGroup.newBuilder().setId(i + 1).setName("Group ${i + 1}").setExpireTime(now + left).build()
    }
    private val placesTaken = HashMap<Int, Int>()

    private fun serve() {
        val server = HttpServer.create(InetSocketAddress("127.0.0.1", port), 0)
        server.createContext("/") { exchange ->
            val body = exchange.requestBody.readBytes()
            val bytes = synchronized(this) { answer(exchange.requestURI.path.removePrefix("/"), body) }.toByteArray()
            exchange.sendResponseHeaders(200, bytes.size.toLong())
            exchange.responseBody.use { it.write(bytes) }
        }
        server.start()
    }

    private fun reply(code: Int, data: Message? = null, msg: String = "") = BaseProto.Response.newBuilder()
            .setCode(code).setMsg(msg).setData(data?.toByteString() ?: ByteString.EMPTY).build()

    private fun answer(path: String, body: ByteArray): BaseProto.Response = when (path) {
        "reading/getItems" -> reply(1, ReadTaskProto.ReadingItem.ReadingItemList.newBuilder().addAllItems(items).build())
        "reading/getTask" -> tasks[ReadTaskProto.GetTaskRequest.parseFrom(body).id]?.let { reply(1, it.build()) }
                ?: reply(2, msg = "No such task")
        "reading/submit" -> {
            val task = tasks[ReadTaskProto.SubmitTaskRequest.parseFrom(body).id]
            when {
                task == null -> reply(2, msg = "No such task")
                task.done -> reply(3, msg = "This task is already done")
                else -> {
                    task.setDone(true)
                    total += task.coin
                    reply(1, ReadTaskProto.SubmitTaskResponse.newBuilder().setCoin(task.coin).setTotal(total).build())
                }
            }
        }
        "hongBao/getGroupList" -> reply(1, HongBaoProto.HongBaoGroup.GroupList.newBuilder().addAllGroups(groups).build())
        "hongBao/qiangWenHao" -> {
            val group = groups.find { it.id == HongBaoProto.QiangWenHao.parseFrom(body).id }
            when {
                group == null -> reply(2, msg = "No such group")
                group.expireTime < System.currentTimeMillis() / 1000L -> reply(1, msg = "${group.name} has expired")
                else -> {
                    val place = (placesTaken[group.id] ?: 0) + 1
                    placesTaken[group.id] = place
                    reply(0, HongBaoProto.QueryRightResponse.newBuilder().setContent("${group.name}: place $place in line").build())
                }
            }
        }
        else -> reply(404, msg = "Unknown path $path")
    }
}
