// Version: 0.0.0
order.technician = pickTechnician(order.area);
