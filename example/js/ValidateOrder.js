// Version: 0.0.0
if (!order.id) {
	throw new Error("Order has no id");
}
